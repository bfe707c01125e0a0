/*
 * Shows previews in a RecyclerView where each row holds a still image and a looping video. The
 * caller fills the adapter through setItems. On bind, Picasso loads the row's image while Kohii
 * binds the row's video to its PlayerView, and the playback reports artwork hints back to the
 * row's holder, which swaps which of the two views is visible. Rows are inflated from the layout
 * id given to the constructor, and that layout must contain the image, video, name and price views
 * the holder looks up.
 */
package com.privolor.keyboard.theme.supercolor.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.core.Playback;
import kohii.v1.exoplayer.Kohii;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ItemViewHolder> {

      private List<PreviewUrls> items = new ArrayList<>();
      private LayoutInflater inflater;
      int layoutId;
      private int backgroundColor;
      private Kohii kohii;

      public PreviewAdapter(Context context, int layoutId, Kohii k) {
            this.inflater = LayoutInflater.from(context);
            this.layoutId = layoutId;
            // The shutter color is resolved once here and reused on every bind; it fills the
            // player view before the first video frame is drawn.
            backgroundColor = ContextCompat.getColor(context, R.color.almost_white);
            kohii = k;
      }

      @Override
      public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            PreviewUrls url = items.get(position);

            Picasso.get()
                .load(url.getImageUrl())
                .into(holder.imageView);

            holder.playerView.setShutterBackgroundColor(backgroundColor);

            // Binds this row's video url through kohii into the holder's player view; the holder
            // itself is handed to the playback, so its onArtworkHint(...) below decides which view is visible.
            kohii.setUp(url.getVideoUrl(), playback -> {
                  // REPEAT_MODE_ONE loops the single video for as long as the row stays bound.
                  playback.setRepeatMode(Player.REPEAT_MODE_ONE);
                  playback.setArtworkHintListener(holder);
                  return null;
            }).bind(holder.playerView, null);
      }

      @Override
      public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View itemView = inflater.inflate(layoutId, viewGroup, false);
            return new ItemViewHolder(itemView);
      }

      @Override
      public int getItemCount() {
            return items.size();
      }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until setItems is called again; notifyDataSetChanged then rebinds every visible
     * row.
     */
    public void setItems(List<PreviewUrls> previewUrls) {
          this.items.clear();
          this.items.addAll(previewUrls);
          this.notifyDataSetChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder implements Playback.ArtworkHintListener {
          PlayerView playerView;
          ImageView imageView;

          ItemViewHolder(View itemView) {
                super(itemView);
                this.playerView = itemView.findViewById(R.id.item_gallery_video);
                imageView = itemView.findViewById(R.id.item_gallery_image);
                TextView nameTextView = itemView.findViewById(R.id.item_gallery_name);
                TextView priceTextView = itemView.findViewById(R.id.item_gallery_price);
                // The content frame sits inside the PlayerView layout; FIXED_HEIGHT keeps the
                // view's height and derives the video's width from its aspect ratio.
                AspectRatioFrameLayout layout = this.playerView.findViewById(R.id.exo_content_frame);
                layout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
          }

        // Shows the preview image until the video is ready to play
        @Override
        public void onArtworkHint(boolean showImage, long playbackPosition, int playbackState) {
              if (showImage) {
                    imageView.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.GONE);
              } else {
                    // When the image hint is off but the player is still buffering or idle,
                    // neither view is touched, so the image stays up until playback reaches
                    // STATE_READY.
                    if (playbackState == Player.STATE_READY) {
                          imageView.setVisibility(View.GONE);
                          playerView.setVisibility(View.VISIBLE);
                    }
              }
        }
    }
}
