/*
 * Shows an edition's image URLs or paths as a row of image cards.
 */
package com.syrivel.android.uicomponents.entitylistview.items;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syrivel.android.R;
import com.syrivel.android.uicomponents.entitylistview.fastscroll.Utils;

/**
 * The images of an edition, as cards of the given width (dp).
 */
public class EditionImageAdapter extends RecyclerView.Adapter<EditionImageAdapter.ImageViewHolder> {

    private final Context context;
    private final String editionCode;
    private final String[] images;
    private final float cardWidth;
    private final int layoutId;

    public EditionImageAdapter(Context context, String editionCode, String[] images, float cardWidth, int layoutId) {
        this.context = context;
        this.editionCode = editionCode;
        // A null array counts as empty, so the list shows no items instead of failing in
        // getItemCount.
        this.images = images == null ? new String[0] : images;
        this.cardWidth = cardWidth;
        this.layoutId = layoutId;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be an ImageView; its width is set in pixels from the dp value.
        ImageView card = (ImageView) LayoutInflater.from(context).inflate(layoutId, parent, false);
        card.getLayoutParams().width = Utils.DpToPx(context.getResources(), cardWidth);
        return new ImageViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Every image is described by the edition code for accessibility services.
        holder.image.setContentDescription(editionCode);
        Glide.with(context).load(images[position]).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;

        ImageViewHolder(ImageView card) {
            super(card);
            // findViewById also matches the view itself, so the root ImageView must carry this id.
            image = card.findViewById(R.id.edition_image);
        }
    }
}
