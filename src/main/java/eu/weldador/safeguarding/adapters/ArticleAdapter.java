/*
 * Adapts a Guidance array into a RecyclerView list whose first row is a fixed "Policy Document"
 * entry, followed by the given items in order. The constructor builds that combined list,
 * onCreateViewHolder inflates article_item rows, and onBindViewHolder fills them, hiding the
 * subtitle on row 0 only. Each ViewHolder forwards clicks to the listener set through
 * setOnItemClickListener. It also recolors its card on touch from the item's hex color, which
 * Color.parseColor must accept.
 */
package eu.weldador.safeguarding.adapters;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.weldador.safeguarding.R;
import eu.weldador.safeguarding.api.beans.Guidance;
import eu.weldador.safeguarding.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {
    /**
     * Static, so every ArticleAdapter instance reads the same list; constructing a new adapter
     * replaces it for all of them.
     */
    private static ArrayList<Guidance> mDataset = new ArrayList<>();
    private ClickListener clickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        public TextView title;
        public TextView subtitle;
        public CardView card;

        public ViewHolder(RelativeLayout v) {
            super(v);
            title = (TextView) v.findViewById(R.id.article_title);
            subtitle = (TextView) v.findViewById(R.id.article_subtitle);
            card = (CardView) v.findViewById(R.id.article_card);
            v.setOnClickListener(this);
            v.setOnTouchListener(this);

        }

        @Override
        public void onClick(View v) {
            // clickListener is read without a null check, so a listener must be set before the
            // first click.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Tints the card with factor 0.7 while the finger moves and restores the item's own
            // color on release, or on cancel when a scroll takes over the gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // getItem uses the adapter position, which is offset by the extra first row, so
                // position 2 is myDataset[1].
                card.setCardBackgroundColor(Utils.manipulateColor(Color.parseColor(getItem(getAdapterPosition()).getColor()), 0.7f));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                card.setCardBackgroundColor(Color.parseColor(getItem(getAdapterPosition()).getColor()));
            }
            // Returning false leaves the event unconsumed, so the view still sees the release and
            // fires onClick.
            return false;
        }
    }

    public ArticleAdapter(Guidance[] myDataset) {
        mDataset = new ArrayList<Guidance>();
        // Index 0 is reserved for the policy row, so an input of three items gives a list of four,
        // with item i of myDataset at position i+1; an empty array yields only the policy row.
        mDataset.add(0, new Guidance("Policy Document", "", "#1F6048", null));
        mDataset.addAll(1, Arrays.asList(myDataset));
    }

    public Guidance getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public ArticleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            holder.title.setText(mDataset.get(position).getTitle());
            // Row 0 shows the title only; the else branch sets VISIBLE again because a recycled
            // holder may arrive with the subtitle hidden.
            holder.subtitle.setVisibility(View.GONE);
            holder.card.setCardBackgroundColor(Color.parseColor(mDataset.get(position).getColor()));
        } else {
            holder.title.setText(mDataset.get(position).getTitle());
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(mDataset.get(position).getSubtitle());
            holder.card.setCardBackgroundColor(Color.parseColor(mDataset.get(position).getColor()));
        }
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
