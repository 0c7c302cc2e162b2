/*
 * Shows an array of File entries as document cards that all share one background color given at
 * construction. onBindViewHolder sets the title and date and toggles a download flag and an update
 * flag from each file's state. changeData swaps in a new array and triggers a full rebind.
 * ViewHolder taps go to the ClickListener, while touches darken the card from the moment the
 * finger goes down and restore it on release or cancel.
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
import eu.weldador.safeguarding.api.beans.File;
import eu.weldador.safeguarding.utils.Utils;

public class ArticleFileAdapter extends RecyclerView.Adapter<ArticleFileAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes to the caller's array show on the next bind.
     */
    private File[] mDataset;
    /**
     * Hex string parsed by Color.parseColor on every bind and touch, so a malformed value throws
     * IllegalArgumentException there rather than in the constructor.
     */
    private String color;
    /**
     * It must be set before the first click.
     */
    private ClickListener clickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        public TextView title;
        public TextView date;
        public RelativeLayout download_flag;
        public RelativeLayout update_flag;
        public CardView card;

        public ViewHolder(RelativeLayout v) {
            super(v);
            title = (TextView) v.findViewById(R.id.document_title);
            date = (TextView) v.findViewById(R.id.document_date);
            card = (CardView) v.findViewById(R.id.document_card);
            download_flag = (RelativeLayout) v.findViewById(R.id.download_flag);
            update_flag = (RelativeLayout) v.findViewById(R.id.update_flag);

            v.setOnClickListener(this);
            v.setOnTouchListener(this);

        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Darkening starts on ACTION_DOWN, and both ACTION_CANCEL and ACTION_UP restore the
            // base color, so a scroll that takes over the gesture leaves no tinted card.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                card.setCardBackgroundColor(Utils.manipulateColor(Color.parseColor(color), 0.7f));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                card.setCardBackgroundColor(Color.parseColor(color));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                card.setCardBackgroundColor(Color.parseColor(color));
            }
            // Not consuming the event lets the same touch still produce onClick.
            return false;
        }
    }

    public ArticleFileAdapter(File[] myDataset, String color) {
        mDataset = myDataset;
        this.color = color;
    }

    public void changeData(File[] myDataset) {
        mDataset = myDataset;
        // Every row is rebound, with no item-level change notifications.
        notifyDataSetChanged();
    }

    @Override
    public ArticleFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(mDataset[position].getTitle());
        holder.card.setCardBackgroundColor(Color.parseColor(color));
        holder.date.setText(mDataset[position].getDate());

        // Both flags are set to VISIBLE or GONE explicitly because recycled holders keep the
        // previous row's visibility; a file that is both downloaded and updateable shows both
        // flags.
        if (mDataset[position].is_downloaded()) {
            holder.download_flag.setVisibility(View.VISIBLE);
        } else holder.download_flag.setVisibility(View.GONE);

        if (mDataset[position].is_updateable()) {
            holder.update_flag.setVisibility(View.VISIBLE);
        } else {
            holder.update_flag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    public interface ClickListener {
        public void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
