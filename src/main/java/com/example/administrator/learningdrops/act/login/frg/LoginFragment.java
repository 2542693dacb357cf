package com.example.administrator.learningdrops.act.login.frg;

import com.example.administrator.learningdrops.base.BaseFragment;

/**
 * Screen opened with its arguments; it has no features of its own here.
 */
public class LoginFragment extends BaseFragment {
}
