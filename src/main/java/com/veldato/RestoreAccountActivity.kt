package com.veldato

import androidx.appcompat.app.AppCompatActivity

class RestoreAccountActivity : AppCompatActivity()
