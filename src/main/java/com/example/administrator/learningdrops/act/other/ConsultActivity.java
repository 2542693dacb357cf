package com.example.administrator.learningdrops.act.other;

import com.example.administrator.learningdrops.base.BaseActivity;

/**
 * Screen opened with its extras; it has no features of its own here.
 */
public class ConsultActivity extends BaseActivity {
}
