package com.example.administrator.learningdrops.act;

import com.example.administrator.learningdrops.base.BaseActivity;
import com.example.administrator.learningdrops.listener.IndexActListener;

public class MainActivity extends BaseActivity implements IndexActListener {
}
