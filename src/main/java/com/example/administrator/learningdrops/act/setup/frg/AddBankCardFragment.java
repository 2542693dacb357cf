package com.example.administrator.learningdrops.act.setup.frg;

import com.example.administrator.learningdrops.base.BaseFragment;

/**
 * Screen opened with its arguments; it has no features of its own here.
 */
public class AddBankCardFragment extends BaseFragment {
}
