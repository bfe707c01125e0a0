/*
 * Lists the theme apps from the stored server config by name and opens the tapped one through
 * Main.openThemeApp. An empty list shows the empty view instead. When started with
 * extra_show_interstitial, it tries one fullscreen ad on first creation only.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAdLoader;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.ArrayList;
import java.util.List;

/** Catalogue of the other theme apps from the server config; a tap opens the app or its store page. */
public class MoreThemesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_themes);
        ConfigResponse config = ConfigResponse.load(this);
        // A missing more_lw list becomes an empty one, so the adapter, the click handler and the
        // empty view still work.
        List<AppAttrib> apps = config.more_lw == null ? new ArrayList<>() : config.more_lw;
        List<String> names = new ArrayList<>();
        // names is built in the same order as apps, so a row position indexes the matching app; a
        // null name falls back to the shortname.
        for (AppAttrib app : apps) names.add(app.name != null ? app.name : String.valueOf(app.shortname));
        ListView list = findViewById(R.id.more_themes_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> Main.openThemeApp(this, apps.get(position).shortname));
        findViewById(R.id.more_themes_empty).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_interstitial", false)) {
            InterstitialAdLoader ad = AdManager.getInstance(this).getMoreThemesAd();
            // A null or not yet loaded more-themes interstitial falls back to the native
            // fullscreen ad.
            if (ad != null && ad.isLoaded()) ad.show();
            else AdManager.getInstance(this).getNativeFullscreenAd().show(this);
        }
    }
}
