/*
 * Binds a list of Edition objects to cards inflated from the given layout. Each card is sized from
 * dp values when it is created. Binding fills the title, subtitle and first image, and sets a tap
 * handler that opens the detail screen with that edition.
 */
package com.syrivel.android.uicomponents.entitylistview.items;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrivel.android.R;
import com.syrivel.android.uicomponents.entitylistview.fastscroll.Utils;
import com.syrivel.infrastructure.android.activity.EditionDetailActivity;
import com.syrivel.infrastructure.android.container.retrofit.Edition;

import java.util.List;

/**
 * Edition cards of the given width and left margin (dp); a tap opens the edition's detail screen.
 */
public class EditionAdapter extends RecyclerView.Adapter<EditionAdapter.EditionViewHolder> {

    private final Context context;
    private final int layoutId;
    private final List<Edition> editions;
    /**
     * Card width and left margin are in dp and are converted to pixels for every card created.
     */
    private final float cardWidth;
    private final float margin;

    public EditionAdapter(Context context, int layoutId, List<Edition> editions, float cardWidth, float margin) {
        this.context = context;
        this.layoutId = layoutId;
        this.editions = editions;
        this.cardWidth = cardWidth;
        this.margin = margin;
    }

    @Override
    public EditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the card
        // RecyclerView.LayoutParams, which the cast below relies on.
        View card = LayoutInflater.from(context).inflate(layoutId, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) card.getLayoutParams();
        params.width = Utils.DpToPx(context.getResources(), cardWidth);
        params.leftMargin = Utils.DpToPx(context.getResources(), margin);
        return new EditionViewHolder(card);
    }

    @Override
    public void onBindViewHolder(EditionViewHolder holder, int position) {
        Edition edition = editions.get(position);
        holder.title.setText(edition.getTitle());
        holder.subtitle.setText(edition.getSubTitle());
        // The first image is loaded only when the edition has at least one; otherwise the image
        // view is left untouched.
        if (edition.getImages() != null && edition.getImages().length > 0) {
            Glide.with(context).load(edition.getImages()[0]).into(holder.image);
        }
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the given context is not an
        // Activity, such as an application context.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, EditionDetailActivity.class)
                .putExtra(EditionDetailActivity.EDITION, edition)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    @Override
    public int getItemCount() {
        return editions.size();
    }

    /**
     * Looks up the three views once per card, so binding doesn't search the layout again.
     */
    static class EditionViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView title;
        final TextView subtitle;

        EditionViewHolder(View card) {
            super(card);
            image = card.findViewById(R.id.edition_item_image);
            title = card.findViewById(R.id.edition_item_title);
            subtitle = card.findViewById(R.id.edition_item_subtitle);
        }
    }
}
