package base;

import androidx.appcompat.app.AppCompatActivity;

/** androidx.activity's ComponentActivity under its renamed name, as the screens' common ancestor. */
public abstract class ThemedActivity extends AppCompatActivity {
}
