package com.example.administrator.learningdrops.act.other;

import com.example.administrator.learningdrops.base.BaseFragmentActivity;

/**
 * Container screen for the fragment named in its intent.
 */
public class OtherActivity extends BaseFragmentActivity {
}
