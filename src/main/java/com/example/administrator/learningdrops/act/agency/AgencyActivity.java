package com.example.administrator.learningdrops.act.agency;

import com.example.administrator.learningdrops.base.BaseFragmentActivity;

/**
 * Container screen for the fragment named in its intent.
 */
public class AgencyActivity extends BaseFragmentActivity {
}
