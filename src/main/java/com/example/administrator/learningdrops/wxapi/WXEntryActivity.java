package com.example.administrator.learningdrops.wxapi;

import com.example.administrator.learningdrops.base.BaseFragmentActivity;

/**
 * Container screen for the fragment named in its intent.
 */
public class WXEntryActivity extends BaseFragmentActivity {
}
