/*
 * Lists search Result entries and bolds each occurrence of the query inside their descriptions.
 * The list and query are supplied together by the constructor or by changeData, and changeData
 * also forces a full rebind. onBindViewHolder rewrites the description as HTML before handing it
 * to Html.fromHtml. Clicks go to the ClickListener by adapter position, which getItem maps back to
 * a Result.
 */
package eu.weldador.safeguarding.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.weldador.safeguarding.R;
import eu.weldador.safeguarding.api.beans.Result;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    /**
     * Static, so all SearchAdapter instances share one list and the newest constructor or
     * changeData call wins.
     */
    private static List<Result> mDataset = new ArrayList<>();
    private String searchString = "";
    private ClickListener clickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView subtitle;
        public TextView date;
        public CardView card;

        public ViewHolder(RelativeLayout v) {
            super(v);
            title = (TextView) v.findViewById(R.id.article_title);
            subtitle = (TextView) v.findViewById(R.id.article_subtitle);
            date = (TextView) v.findViewById(R.id.article_date);
            card = (CardView) v.findViewById(R.id.article_card);
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public SearchAdapter(List<Result> myDataset, String search) {
        searchString = search;
        mDataset = myDataset;
    }

    public void changeData(List<Result> myDataset, String search) {
        searchString = search;
        mDataset = myDataset;
        notifyDataSetChanged();
    }

    public Result getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The date view is forced visible on every bind, whatever the layout's default.
        holder.date.setVisibility(View.VISIBLE);
        holder.title.setText(mDataset.get(position).getTitle());

        String description = mDataset.get(position).getDescription();
        // highlight the search term literally, not as a regular expression
        holder.subtitle.setText(Html.fromHtml(description.replace(searchString, "<font color='#000'><b>" + searchString + "</b></font>")));
        holder.date.setText(mDataset.get(position).getDate());

        // Logs a simpler bold-only variant, not the exact string that was rendered.
        Log.d("SAFE", "description: " + description.replace(searchString, "<b>" + searchString + "</b>"));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface ClickListener {
        public void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
