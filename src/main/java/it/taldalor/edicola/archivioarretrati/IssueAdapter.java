/*
 * Binds a list of issues to grid cells in one of two modes fixed at construction. In archive mode
 * the cover is decoded from a local file path, a delete button is shown, and a long press toggles
 * the issue in a delete selection held by the adapter and reports the whole selection. Otherwise
 * the cover is loaded from the network with Glide and there is no delete button. In both modes
 * tapping the cover opens the issue through IssueClick. Each bind sets visibility and listeners
 * again, so recycled cells match their current issue.
 */
package it.taldalor.edicola.archivioarretrati;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.valvatec.rest.Params;
import it.valvatec.rest.model.edicola.Issue;
import it.taldalor.edicola.R;

import java.util.ArrayList;
import java.util.List;

public class IssueAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private final String TAG = "IssueAdapter";

    /**
     * Read directly by getCount and getItem, so any change to the list needs notifyDataSetChanged.
     */
    private List<Issue> downloadedIssues;

    private boolean archivio = false;

    private IssueClick onIssueClickListener;

    private IssueLongClick onIssueLongClickListener;

    /**
     * Issues chosen for deletion; membership is checked with contains and remove, so it relies on
     * Issue equality, and only long presses change it.
     */
    private ArrayList<Issue> issueListForDelete;

    public IssueAdapter(List<Issue> downloadedIssues, boolean archivio) {
        this.downloadedIssues = downloadedIssues;
        this.archivio = archivio;
        issueListForDelete = new ArrayList<>();
    }

    @Override
    public View getView(int position, View v, ViewGroup container) {
        // A recycled cell keeps its holder in the tag; a new cell is inflated only when none is
        // passed in.
        if (v == null) {
            v = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.fragment_archivioarretrati_issue_item, null);

            ViewHolder holder = new ViewHolder();
            holder.imageView = v.findViewById(R.id.issue_cover_locale);
            holder.networkImageView = v.findViewById(R.id.issue_cover_network);
            holder.issueDate = v.findViewById(R.id.date_issue);
            holder.issueTitle = v.findViewById(R.id.title_issue);
            holder.issue_delete_btn = v.findViewById(R.id.issue_delete_btn);
            holder.issue_check = v.findViewById(R.id.issue_check);
            v.setTag(holder);
        }

        final Issue downloadedIssue = getItem(position);
        final ViewHolder holder = (ViewHolder) v.getTag();
        holder.issueDate.setText(downloadedIssue.getIssueDescription());
        holder.issueTitle.setText(downloadedIssue.getIssueDetails());

        View view = null;

        // ARCHIVIO
        if (archivio) {

            // Decodes synchronously on the calling thread; if the file cannot be decoded the
            // result is null and the image is cleared.
            Bitmap imageFile = BitmapFactory.decodeFile(downloadedIssue.getCoverLow());

            holder.imageView.setImageBitmap(imageFile);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.networkImageView.setVisibility(View.GONE);

            // An issue in the delete selection shows its check mark in place of the delete
            // button, on every bind.
            holder.issue_delete_btn.setVisibility(issueListForDelete.contains(downloadedIssue) ? View.GONE : View.VISIBLE);
            holder.issue_check.setVisibility(issueListForDelete.contains(downloadedIssue) ? View.VISIBLE : View.GONE);

            view = holder.imageView;

            // ELIMINAZIONE delle copertine
            holder.issue_delete_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                    if (onIssueClickListener != null) {
                        onIssueClickListener.delete(downloadedIssue);
                    }
                }
            });

            // ARRETRATI
        } else {

            // Online mode has no deletion, so the button is hidden and its listener removed.
            holder.issue_delete_btn.setVisibility(View.GONE);

            // Cover URL is the deploy URL followed by the issue's cover path, sent with a fixed
            // User-Agent header; the disk cache keeps both the fetched and the transformed image.
            GlideUrl glideUrl = new GlideUrl(Params.getDeployUrl() + downloadedIssue.getCoverLow2x()
                    , new LazyHeaders.Builder().addHeader("User-Agent", "it.example.newsstand").build());

            Glide.with(v.getContext()).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.networkImageView);

            view = holder.networkImageView;

            holder.imageView.setVisibility(View.GONE);
            holder.issue_delete_btn.setOnClickListener(null);

        }

        // Set on whichever cover view this mode shows.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                if (onIssueClickListener != null) {
                    onIssueClickListener.apriIssue(downloadedIssue);
                }
            }
        });

        if (archivio) {

            // Requires setOnIssueLongClickListener before any long press in archive mode;
            // returning true consumes the press.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Flips both marks in place, e.g. an unselected issue shows the delete button;
                    // after the press the button is gone, the check shows and the issue joins the
                    // list, matching what the next bind sets.
                    if (holder.issue_delete_btn.isShown()) {
                        holder.issue_delete_btn.setVisibility(View.GONE);
                    } else {
                        holder.issue_delete_btn.setVisibility(View.VISIBLE);
                    }

                    if (!holder.issue_check.isShown()) {
                        holder.issue_check.setVisibility(View.VISIBLE);
                    } else {
                        holder.issue_check.setVisibility(View.GONE);
                    }

                    if (issueListForDelete.contains(downloadedIssue)) {
                        issueListForDelete.remove(downloadedIssue);

                    } else {
                        issueListForDelete.add(downloadedIssue);
                    }

                    // Passes the adapter's own list, so the receiver sees later toggles too.
                    onIssueLongClickListener.multiDelete(issueListForDelete);

                    return true;
                }
            });

        }

        return v;
    }

    /**
     * Calls when user click on the issue image
     */
    public void setOnIssueClickListener(IssueClick cl) {
        onIssueClickListener = cl;
    }

    /**
     * Calls when user long click on the issue
     */
    public void setOnIssueLongClickListener(IssueLongClick l) {
        onIssueLongClickListener = l;
    }

    private class ViewHolder {
        private ImageView imageView;
        private ImageView networkImageView;
        private TextView issueDate;
        private TextView issueTitle;
        private ImageView issue_delete_btn;
        private ImageView issue_check;

    }

    /**
     * apriIssue comes from a cover tap in either mode; delete only from the archive-mode delete
     * button.
     */
    public static interface IssueClick {
        void apriIssue(Issue issue);

        void delete(Issue issue);
    }

    public static interface IssueLongClick {
        void multiDelete(List<Issue> issueList);
    }

    @Override
    public int getCount() {
        return downloadedIssues.size();
    }

    @Override
    public Issue getItem(int position) {
        return downloadedIssues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

}
