package com.veldato.stresstest;

import com.veldato.BaseActivity;

public class StressTestActivity extends BaseActivity {
}
