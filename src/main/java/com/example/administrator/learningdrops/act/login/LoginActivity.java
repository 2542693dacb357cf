package com.example.administrator.learningdrops.act.login;

import com.example.administrator.learningdrops.base.BaseFragmentActivity;

/**
 * Container screen for the fragment named in its intent.
 */
public class LoginActivity extends BaseFragmentActivity {
}
