/*
 * Lets the user pick one to three favourite movie genres and save them. onCreate builds the list
 * from two Serializable intent extras: "profile" holds the current selection and "genraList" holds
 * all genres. It marks each genre whose ID appears in the profile and counts those in selected.
 * Each tap on a row flips that row's flag while keeping the count between one and three. The save
 * item sends the adapter's selected IDs with setSelectedGenra and closes the screen on success.
 * The counter and the items' flags must always change together, because the click rules read only
 * the counter.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.GenraList;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ItemAdapter.MoviePreferenceItem.MoviePreferenceItem;
import com.dravara.hls.wish.ItemAdapter.MoviePreferenceItem.MoviePreferenceItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditMoviePreferenceActivity extends ProgressAppCompatActivity {

    private MoviePreferenceItemAdapter itemAdapter;
    /**
     * Number of items currently flagged as selected. The click handler relies on this value and
     * never recounts the adapter, so every change to a flag must also adjust it.
     */
    private Integer selected = 0;
    /**
     * These toasts are built once in onCreate and reused: noInput when saving with nothing chosen,
     * min when the last remaining choice is tapped, and max when a choice beyond three is tapped.
     */
    private Toast noInput;
    private Toast min;
    private Toast max;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_movie_preference);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.movie_preference);

        noInput = Toast.makeText(getApplicationContext(), getString(R.string
                .please_enter_required_fields), Toast.LENGTH_SHORT);
        min = Toast.makeText(getApplicationContext(), getString(R.string
                .min_one_genra), Toast.LENGTH_SHORT);
        max = Toast.makeText(getApplicationContext(), getString(R.string
                .max_three_genra), Toast.LENGTH_SHORT);

        Intent intent = getIntent();
        if(intent != null) {
            // Both extras are cast without checks, so the launching activity must supply a
            // UserProfile under "profile" and a GenraList under "genraList".
            UserProfile userProfile = (UserProfile) intent.getSerializableExtra("profile");
            GenraList genraList = (GenraList) intent.getSerializableExtra("genraList");
            // Traditional Chinese names for known genres
            HashMap<String, String> translation = new HashMap<>();
            translation.put("action", "動作");
            translation.put("drama", "戲劇");
            translation.put("horror/thriller", "恐怖驚嚇");
            translation.put("comedy", "喜劇");
            translation.put("romance", "浪漫愛情");
            translation.put("family", "合家歡");

            ListView movie_preference_list = (ListView) findViewById(R.id.movie_preference_list);
            List<MoviePreferenceItem> lst_movie_preference_item = new ArrayList<>();
            String[] selectedIDs = new String[0];
            // A null ID string leaves selectedIDs empty, so no genre starts selected and selected
            // stays 0. Otherwise a string such as "2,5" splits into "2" and "5".
            if(userProfile.getGenraIDs() != null) {
                selectedIDs = userProfile.getGenraIDs().split(",");
            }

            for(int i = 0; i < genraList.getGenraList().size(); i++) {
                MoviePreferenceItem movie_preference_item;
                // The translated name is used only when the app language, in lower case, is
                // "zh_hk" and the lower-cased server name is a key above. For example,
                // "Horror/Thriller" gets its mapped name, while a genre with no key keeps its
                // server name.
                if(AjaxApi.getInstance().getLanguage().toLowerCase().equals("zh_hk") &&
                        translation.get(genraList.getGenraList().get(i).getGenraName()
                                .toLowerCase()) != null) {
                    movie_preference_item = new MoviePreferenceItem(
                            genraList.getGenraList().get(i).getGenraID(), translation
                            .get(genraList.getGenraList().get(i).getGenraName()
                                    .toLowerCase()));
                }
                else {
                    movie_preference_item = new MoviePreferenceItem(
                            genraList.getGenraList().get(i).getGenraID(), genraList.getGenraList
                            ().get(i).getGenraName());
                }
                movie_preference_item.setSelected(false);
                // Each match increments selected, so an ID that occurs twice in the profile string
                // is counted twice. With profile IDs "2,5" and genres 1 to 6, items 2 and 5 are
                // flagged and selected ends at 2.
                for(String str : selectedIDs) {
                    if(genraList.getGenraList().get(i).getGenraID().equals(str)) {
                        movie_preference_item.setSelected(true);
                        selected++;
                    }
                }
                lst_movie_preference_item.add(movie_preference_item);
            }

            itemAdapter = new MoviePreferenceItemAdapter(this, R.layout.movie_preference_item,
                    lst_movie_preference_item);
            movie_preference_list.setAdapter(itemAdapter);
            Log.i("Item", "Start Selected -> " + selected);

            movie_preference_list.setOnItemClickListener((adapterView, view, i, l) -> {
                Log.i("Item", "Selected b4-> " + selected + " Click on -> " + itemAdapter.getItem
                        (i).getGenraName() + " selected? " + itemAdapter.getItem(i).isSelected());

                // The order of the branches enforces the limits. A selected row is cleared only
                // while more than one row is selected; at exactly one, the min toast shows and
                // nothing changes. An unselected row is selected only while fewer than three are
                // selected; otherwise the max toast shows. For example, with 3 selected, tapping a
                // selected row drops the count to 2, while tapping an unselected row only shows
                // max.
                if(itemAdapter.getItem(i).isSelected() && selected > 1) {
                    itemAdapter.getItem(i).setSelected(false);
                    selected--;
                }
                else if(itemAdapter.getItem(i).isSelected() && selected == 1) {
                    min.show();
                }
                else if(selected < 3) {
                    itemAdapter.getItem(i).setSelected(true);
                    selected++;
                }
                else {
                    max.show();
                }
                Log.i("Item", "Selected after-> " + selected);
                // Redraws the list so the tapped row shows its new state.
                itemAdapter.notifyDataSetChanged();
            });
        }
        else {
            // Without an intent there is nothing to list, so the screen closes at once.
            onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        // The shared edit_menu also holds an edit item; this screen hides it and shows only save.
        menu.findItem(R.id.actionbar_edit).setVisible(false);
        menu.findItem(R.id.actionbar_save).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("An", String.valueOf(id));

        if(id == android.R.id.home) {
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        if (id == R.id.actionbar_save) {
            // Sends nothing when no genre is chosen. This case occurs only when the screen opened
            // with no matching IDs and nothing has been tapped, because the click rules never let
            // the count fall from one to zero.
            if(itemAdapter.getSelectedItemIDs().isEmpty()) {
                noInput.show();
            }
            else {
                AjaxApi.ResponseListener selectedGenraListener = new AjaxApi.ResponseListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("Genra", "response -> " + response);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Result result, XmlHelper xmlHelper) {
                        // On success, shows the server's message and closes the screen, handing
                        // back the saved IDs.
                        Toast.makeText(getApplicationContext(), result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, new Intent().putExtra("genraIDs", itemAdapter.getSelectedItemIDs()));
                        finish(); // go back to last activity
                    }

                    @Override
                    public void onFailed(String message, String status, XmlHelper xmlHelper) {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        hideLoadingImmediately();
                        Toast.makeText(getApplicationContext(), getString(R.string
                                .app_network_fail), Toast.LENGTH_SHORT).show();
                    }
                };
                // Sends the adapter's selected IDs as a single selectedGenraIDs parameter,
                // together with the mobile number, token and area code held by AjaxApi.
                AjaxApi.getInstance().getString(AjaxApi.getInstance().getApiUriBuilder
                        ("setSelectedGenra")
                        .
                                appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo
                                        ())
                        .
                                appendQueryParameter("token", AjaxApi.getInstance().getToken())
                        .
                                appendQueryParameter("areaCode", AjaxApi.getInstance().getArea())
                        .
                                appendQueryParameter("selectedGenraIDs", itemAdapter
                                        .getSelectedItemIDs())
                        .build(), "INFO", selectedGenraListener);
            }

            // Logs whether or not a request was sent.
            Log.i("Result", "Ids -> " + itemAdapter.getSelectedItemIDs());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same back/gone transition as the up arrow, because the up arrow calls this method.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeLoading follows super.onDestroy, pairing with the listener's showLoading.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "editMoviePreference";
    }
}
