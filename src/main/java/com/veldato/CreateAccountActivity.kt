package com.veldato

import androidx.appcompat.app.AppCompatActivity

class CreateAccountActivity : AppCompatActivity()
