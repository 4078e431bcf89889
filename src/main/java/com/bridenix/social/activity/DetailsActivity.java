/*
 * Shows one dream taken from the DreamContainer singleton, checked against the dream_id extra, and
 * pages its comments through FirebaseAPI. FirebaseAPI reports back through the four listener
 * interfaces this activity implements. A page is requested at start, on reaching the list bottom,
 * or on bottom pull-to-refresh, using the date of the last loaded comment as a cursor.
 * isCommentsLoading keeps one request in flight, and isLastCommLoaded stops scroll paging after an
 * empty page. The dream's author also gets an edit mode that swaps the comment list for an editor,
 * plus a delete action; both report to the caller through setResult.
 */
package com.bridenix.social.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.bridenix.social.R;
import com.bridenix.social.adapters.DetailsAdapter;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.constants.BridenixConstants;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.datastructs.DreamComment;
import com.bridenix.social.datastructs.DreamContainer;
import com.bridenix.social.swiperefreshbottom.SwipeRefreshLayoutBottom;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends AppCompatActivity
        implements View.OnClickListener,
        FirebaseAPI.OnCommentsLoadedListener,
        FirebaseAPI.OnDreamDeleteListener,
        FirebaseAPI.OnCommentPostListener,
        FirebaseAPI.OnDreamEditListener {


    private Toolbar mToolbar;
    private ListView commentsList;
    private TextView loadDreamText, editText, deleteText;
    private EditText dreamEdit, commentEdit;
    private LinearLayout detailsProgress, dataLayout, commentLayout;
    private ScrollView editScroll;
    private ProgressBar commentPostProgress;
    private ImageView sendImage;
    private DetailsAdapter detailsAdapter;
    private ShareActionProvider mShareActionProvider;
    /**
     * Stays null until the first non-empty page arrives. Later pages are appended to it, and its
     * last element supplies the cursor date for the next request.
     */
    private ArrayList<DreamComment> commentList;
    private SwipeRefreshLayoutBottom swipeRefreshLayoutBottom;

    private String dreamId;
    private FirebaseAPI firebaseAPI;

    private Dream dreamStruct;

    /**
     * True while the editor is shown. backBtnClick reads it to choose between leaving edit mode
     * and closing, and switchEditMode reads it to choose between entering the editor and
     * submitting.
     */
    private boolean isEdit = false;
    /**
     * Set before each loadComments call and cleared in onCommentsLoaded. Without it, scroll
     * callbacks that fire repeatedly at the list end would start duplicate requests.
     */
    private boolean isCommentsLoading = false;
    /**
     * Set when a page comes back null or empty, which stops the scroll listener from requesting
     * more. Refresh and a successful comment post clear it so loading can resume.
     */
    private boolean isLastCommLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Typeface thinFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // getExtras() is dereferenced directly, so the activity must be started with extras
        // carrying dream_id.
        dreamId = getIntent().getExtras().getString("dream_id");
        loadDreamText = findViewById(R.id.my_item_number_textView);

        // edit mode
        dataLayout = findViewById(R.id.details_data_layout);
        detailsProgress = findViewById(R.id.sc_details_progress_layout);
        commentPostProgress = findViewById(R.id.sc_details_comment_post_progressbar);
        dreamEdit = findViewById(R.id.sc_details_dream_editText);
        editScroll = findViewById(R.id.sc_details_edit_scrollView);
        editText = findViewById(R.id.sc_details_edit_textView);
        editText.setOnClickListener(this);

        swipeRefreshLayoutBottom = findViewById(R.id.sc_details_swipe);
        commentsList = findViewById(R.id.sc_details_comment_list);
        commentLayout = findViewById(R.id.sc_details_comment_layout);
        commentEdit = findViewById(R.id.sc_details_comment_edit);
        sendImage = findViewById(R.id.sc_details_comment_send_image);
        sendImage.setOnClickListener(this);
        deleteText = findViewById(R.id.sc_details_delete_textView);
        deleteText.setOnClickListener(this);

        loadDreamText.setTypeface(lightFont);
        editText.setTypeface(lightFont);
        deleteText.setTypeface(lightFont);

        firebaseAPI = new FirebaseAPI(this);
        firebaseAPI.setCommentsLoadedListener(this);
        firebaseAPI.setDreamDeleteListener(this);
        firebaseAPI.setDreamEditListener(this);
        firebaseAPI.setOnCommentPostListener(this);
        // Starts the first comment load. If the container holds a different dream, dreamStruct
        // stays null, which also keeps the scroll listener from loading.
        setDreamDetails(dreamId);

        swipeRefreshLayoutBottom.setOnRefreshListener(
                new SwipeRefreshLayoutBottom.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears the end flag and fetches the next page at once, as the list is
                        // already at its end and no scroll may follow. onCommentsLoaded stops the
                        // spinner.
                        isLastCommLoaded = false;
                        setDreamDetails(dreamId);
                    }
                });
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the first visible index plus the visible count covers
                // the total, for example 3 + 5 >= 8. An empty list gives 0 + 0 >= 0, so it also
                // counts as being at the end.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && dreamStruct != null) {
                    if (commentList == null) {
                        if (!isCommentsLoading && !isLastCommLoaded) {
                            isCommentsLoading = true;
                            firebaseAPI.loadComments(null,dreamStruct);
                        }
                    } else {
                        if (!isCommentsLoading && !isLastCommLoaded) {
                            isCommentsLoading = true;
                            // The date of the last loaded comment is the cursor for the next page.
                            // null is passed only while nothing has been loaded yet.
                            firebaseAPI.loadComments(commentList.get(commentList.size()-1).getDate(),dreamStruct);
                        }
                    }
                }
            }
        });
    }

    private void setDreamDetails(String dreamId) {
        try {
            // Proceeds only when the singleton still holds the requested dream; otherwise a toast
            // is shown and nothing loads. A null id, an empty container or no signed-in user ends
            // in the NullPointerException catch, which logs the exception instead.
            if (dreamId.equals(DreamContainer.getInstance().getDream().getDreamId())) {
                dreamStruct = DreamContainer.getInstance().getDream();

                // Edit and delete controls are visible only when the dream's author id equals the
                // current user's uid.
                if (dreamStruct.getUserId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                    editText.setVisibility(View.VISIBLE);
                    deleteText.setVisibility(View.VISIBLE);
                }else {
                    editText.setVisibility(View.GONE);
                    deleteText.setVisibility(View.GONE);
                }

                if (commentList == null) {
                    if(!isCommentsLoading){
                        isCommentsLoading = true;
                        firebaseAPI.loadComments(null, dreamStruct);
                    }

                } else {
                    if (!isCommentsLoading) {
                        isCommentsLoading = true;
                        firebaseAPI.loadComments(commentList.get(commentList.size() - 1).getDate(), dreamStruct);
                    }

                }
                commentLayout.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(this, R.string.container_fail, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Log.e("DetailsActivityBug", e.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        findViewById(R.id.toolbar_likes_switch).setVisibility(View.GONE);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.details, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        /*
                Share Menu Item show
         */
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        // The share intent is set only if the dream was resolved before the menu was built. The
        // share text is the dream in single quotes, then a newline and the share subject string.
        if (dreamStruct != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            //add text
            shareIntent.putExtra(Intent.EXTRA_TEXT, "'" + dreamStruct.getFullDream() + "'" + "\n" + getString(R.string.action_share_subject));
            mShareActionProvider.setShareIntent(shareIntent);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                backBtnClick();
                return true;
            default:
                //	Pass on the event...
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back goes to backBtnClick. super is not called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backBtnClick();
                break;
        }
        return false;
    }

    /**
     * Leaving edit mode restores the comment views without saving. Typed text is discarded on the
     * next edit, because switchEditMode reloads the editor from dreamStruct.
     */
    private void backBtnClick() {
        if (isEdit) {
            isEdit = false;
            editText.setText(R.string.edit_text);
            dataLayout.setVisibility(View.GONE);
            editScroll.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayoutBottom.setVisibility(View.VISIBLE);
            commentsList.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sc_details_edit_textView:
                switchEditMode();
                break;
            case R.id.sc_details_comment_send_image:
                createComment();
                break;
            case R.id.sc_details_delete_textView:
                deleteDream();
                break;
            default:

        }
    }

    private void createComment() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dreamEdit.getWindowToken(), 0);
        // Whitespace-only comments are rejected, but the untrimmed text is what gets posted.
        if (!commentEdit.getText().toString().trim().isEmpty()) {
            DreamComment comment = new DreamComment();
            comment.setDreamId(dreamId);
            comment.setAuthor(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
            comment.setAuthorId(FirebaseAuth.getInstance().getCurrentUser().getUid());
            comment.setText(commentEdit.getText().toString());
            firebaseAPI.createNewComment(comment, dreamStruct);

            // The send icon is replaced by a spinner until onCommentPosted swaps them back, on
            // success or failure. While the spinner shows, the icon cannot be tapped again.
            sendImage.setVisibility(View.GONE);
            commentPostProgress.setVisibility(View.VISIBLE);
        } else
            Toast.makeText(this, R.string.empty_fields, Toast.LENGTH_SHORT).show();
    }

    private void deleteDream() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.delete_dream_message))
                .setPositiveButton(getResources().getString(R.string.delete_dream_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletion runs only after confirmation. onDreamDelete then closes the
                        // screen with the DELETE_ELEMENT result.
                        firebaseAPI.deleteDream(dreamStruct);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.delete_dream_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
        ;
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void switchEditMode() {
        if (!isEdit) {
            dataLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
            swipeRefreshLayoutBottom.setVisibility(View.GONE);
            commentsList.setVisibility(View.GONE);

            isEdit = true;
            editText.setText(R.string.update_text);
            dreamEdit.setText(dreamStruct.getFullDream());
            editScroll.setVisibility(View.VISIBLE);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dreamEdit.getWindowToken(), 0);

            // Submitting is refused when the text is shorter than DREAM_MIN_LENGTH or unchanged
            // from the stored dream. In that case the editor stays open and isEdit stays true, so
            // the next tap tries again.
            if (dreamEdit.getText().length() < BridenixConstants.DREAM_MIN_LENGTH || dreamEdit.getText().toString().equals(dreamStruct.getFullDream())) {
                Toast.makeText(
                        this,
                        getString(R.string.new_dream_must_be) + " " + Integer.toString(BridenixConstants.DREAM_MIN_LENGTH) + " " +
                                getString(R.string.new_dream_characters) + " " + getString(R.string.not_equal_text),
                        Toast.LENGTH_LONG).show();
            } else {
                detailsProgress.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                editScroll.setVisibility(View.GONE);

                // The edit is sent by dreamId. dreamStruct itself is changed only in onDreamEdited
                // on success.
                firebaseAPI.updateDream(dreamId, dreamEdit.getText().toString());
            }
        }
    }

    @Override
    public void onCommentsLoaded(List<DreamComment> comments) {
        if (comments != null && comments.size() > 0) {
            if (commentList == null) {
                // The first page's list object is kept and later pages are appended to it. The
                // cast therefore requires FirebaseAPI to hand back an ArrayList.
                commentList = (ArrayList<DreamComment>) comments;
            } else {
                commentList.addAll(comments);

            }
        } else isLastCommLoaded = true;

        // Runs after every load result, including an empty one, so the progress view and refresh
        // spinner always clear and the adapter is refreshed.
        detailsProgress.setVisibility(View.GONE);
        swipeRefreshLayoutBottom.setVisibility(View.VISIBLE);
        commentsList.setVisibility(View.VISIBLE);
        refreshDetailsAdapter();
        isCommentsLoading = false;

        swipeRefreshLayoutBottom.setRefreshing(false);
    }

    /**
     * Creates the adapter once; later calls push the current dream and comment list into the
     * existing adapter.
     */
    private void refreshDetailsAdapter() {
        if (detailsAdapter != null) {
            detailsAdapter.refreshComments(this, dreamStruct, commentList);
        } else {
            detailsAdapter = new DetailsAdapter(this, firebaseAPI, dreamStruct, commentList);
            commentsList.setAdapter(detailsAdapter);
        }
    }

    @Override
    public void onDreamDelete() {
        // The result code is set before finish so the starting activity receives DELETE_ELEMENT.
        // The toast uses the application context because the activity is finishing.
        this.setResult(BridenixConstants.DELETE_ELEMENT);
        this.finish();
        Toast.makeText(
                getApplicationContext(),
                getResources().getString(R.string.delete_dream_deleted),
                Toast.LENGTH_LONG
        ).show();
    }

    @Override
    public void onDreamEdited(boolean result) {
        detailsProgress.setVisibility(View.GONE);
        if (result) {
            isEdit = false;
            editText.setText(R.string.edit_text);
            dataLayout.setVisibility(View.GONE);
            editScroll.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayoutBottom.setVisibility(View.VISIBLE);
            commentsList.setVisibility(View.VISIBLE);

            // Copies the submitted editor text into dreamStruct before the adapter refresh, so the
            // shown dream matches what was sent. EDIT_DREAM is then set as the result.
            dreamStruct.setFullDream(dreamEdit.getText().toString());
            refreshDetailsAdapter();

            this.setResult(BridenixConstants.EDIT_DREAM);
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.edit_dream_edited),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            // On failure the editor is shown again with the typed text intact, and isEdit stays
            // true so the next tap resubmits.
            dataLayout.setVisibility(View.VISIBLE);
            editScroll.setVisibility(View.VISIBLE);

            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.edit_dream_fail),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void onCommentPosted(DreamComment dreamComment) {
        sendImage.setVisibility(View.VISIBLE);
        commentPostProgress.setVisibility(View.GONE);
        if (dreamComment != null) {
            // A successful post clears the end flag so the next bottom scroll fetches again. The
            // posted comment itself is not added to commentList here.
            isLastCommLoaded = false;
            commentEdit.getText().clear();

            Toast.makeText(
                    this,
                    getString(R.string.new_comment_created),
                    Toast.LENGTH_SHORT
            ).show();
        } else Toast.makeText(
                this,
                getString(R.string.error_comment_post),
                Toast.LENGTH_SHORT
        ).show();
    }
}
