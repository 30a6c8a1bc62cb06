/*
 * Screen that names and saves a favorite destination. The destination name and location arrive as
 * intent extras and are shown read-only. save appends them, with the entered hint name, to the
 * "destinationList" preference, and exit closes the screen without saving.
 */
package dorletor.bussleep;

import a.b.k.l;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class AddFavoriteActivity extends l {
    public void exit(View view)
    {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favorite);

        setTitle(getString(R.string.addFavorite));

        final TextView tvName = findViewById(R.id.tvName);
        tvName.setText(getIntent().getStringExtra("destinationName"));
        TextView tvLocation = findViewById(R.id.tvLocation);
        tvLocation.setText(getIntent().getStringExtra("location"));
    }

    public void save(View view)
    {
        String name = ((EditText) findViewById(R.id.etHintName)).getText().toString();
        // An empty hint name only shows a toast and keeps the screen open.
        if(name.equals(""))
        {
            Toast.makeText(AddFavoriteActivity.this, getString(R.string.name), Toast.LENGTH_SHORT).show();
        }
        else
        {
            SharedPreferences pref = getSharedPreferences("setting",MODE_PRIVATE);
            String list = pref.getString("destinationList", "");
            // The record is appended, one per line with fields joined by %#, so saving the same
            // destination twice stores two records.
            list += name + "%#" + getIntent().getStringExtra("destinationName") + "%#" + getIntent().getStringExtra("location") + "\n";
            pref.edit().putString("destinationList",list).apply();
            Toast.makeText(AddFavoriteActivity.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
