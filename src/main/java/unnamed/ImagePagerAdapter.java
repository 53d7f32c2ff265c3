/*
 * Shows one full-screen page per PhotoData in a ViewPager. instantiateItem inflates a fresh page,
 * adds it to the container and returns the view itself as the page key, which isViewFromObject
 * compares by identity and destroyItem removes. How each image loads depends on its rotation and a
 * stored brightness setting, and rotated images go through Glide targets that decode and rotate
 * the file. Tapping a video page opens it in an external viewer, while tapping a photo toggles the
 * toolbar, bottom bar and gallery held as static fields on ImageSlidingActivity, so that activity
 * must have set them first.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import appalert.mygallery.photos.gallery.ImageSlidingActivity;
import appalert.mygallery.photos.gallery.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.GestureImageView;

public class ImagePagerAdapter extends PagerAdapter {
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    /**
     * The caller's list itself is kept, so changes the caller makes show up here at the next
     * getCount.
     */
    ArrayList<PhotoData> items;
    /**
     * Shared by every click listener of this adapter, and each click replaces them.
     */
    Animation animation;
    TranslateAnimation slideAnimation;

    public ImagePagerAdapter(Activity activity, ArrayList<PhotoData> photos) {
        context = activity;
        items = photos;
    }

    @Override
    public int getCount() {
        Log.i("ImagePAgerAdapter==>","size--"+items.size());
        return items.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.list_item_pagerimage, container, false);
        final ProgressBar loadingProgress = (ProgressBar) itemView.findViewById(R.id.pb_loading_vpp);
        final GestureImageView photoImage = (GestureImageView)itemView.findViewById(R.id.ivPhoto);
        ImageView ThumbImage = (ImageView)itemView.findViewById(R.id.ivVideoPlay);
        ((ViewPager) container).addView(itemView);

       // Four load paths follow from rotation and brightness. Rotation 0 with brightness 0 loads
       // straight into the view, nonzero rotation with brightness 0 uses PageImageTarget, and
       // rotation 0 with brightness 1 applies BrightnessTransformation with 0.1. Every other pair,
       // such as rotation 90 with brightness 1 or rotation 0 with brightness 2, falls to
       // BrightnessImageTarget.
       if (items.get(position).getRotate() == 0 && IntSettingsStore.getBrightness(context, "param_valid_brightness")==0) {
           Glide.with(context).load("file://" + items.get(position).getImagePath()).into(photoImage);
           // Direct loads hide the spinner at once, while the target paths hide it in setResource
           // when the image arrives.
           loadingProgress.setVisibility(View.GONE);
       } else {
           try {
               if (items.get(position).getRotate() != 0 && IntSettingsStore.getBrightness(context, "param_valid_brightness")==0) {
                   Glide.with(context).load("file://" + items.get(position).getImagePath()).asBitmap().into(new PageImageTarget(photoImage, position, photoImage,loadingProgress));
               } else if (items.get(position).getRotate() == 0 && IntSettingsStore.getBrightness(context, "param_valid_brightness")==1) {
                   Glide.with(context).load("file://" + items.get(position).getImagePath())
                           .bitmapTransform(new Transformation[]{new BrightnessTransformation(context, 0.1f)})
                           .into(photoImage);
                   loadingProgress.setVisibility(View.GONE);
               } else {
                   Glide.with(context).load("file://" + items.get(position).getImagePath()).asBitmap().into(new BrightnessImageTarget(photoImage, position, photoImage, loadingProgress));
               }
           }catch(Exception e){
               e.printStackTrace();
           }
       }
        // Album type "0" marks photos, so only other types show the play overlay.
        if (items.get(position).getAlbumType().equals("0")) {
            ThumbImage.setVisibility(View.GONE);
        }else{
            ThumbImage.setVisibility(View.VISIBLE);
        }
        photoImage.setOnClickListener(new PageClickListener(position));
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    /**
     * Keeps the full size, since the scaled bitmap uses the original width and height, then
     * rotates with filtering, and createBitmap sizes the result to the rotated bounds. A 4000x3000
     * file turned 90 degrees comes back as 3000x4000.
     */
    public Bitmap decodeScaledRotated(String fileName , int rotate, ImageView imgView) {
        final int THUMBNAIL_SIZE = 512;
        Bitmap imageBitmap = BitmapFactory.decodeFile(fileName);
        int minDimen = (THUMBNAIL_SIZE * imageBitmap.getHeight()) / imageBitmap.getWidth();
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.getWidth(), imageBitmap.getHeight(), true);
        Matrix matrix = new Matrix();

        matrix.postRotate(rotate);
        Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap ,0,0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }
    /**
     * Shows a full-size, rotated decode of the page's file in place of the bitmap Glide delivers,
     * then hides the spinner. The position is looked up in items when the load completes.
     */
    class PageImageTarget extends BitmapImageViewTarget {
        final int position;
        final ImageView imageView;
        final ProgressBar progressBar;

        PageImageTarget(ImageView imageView, int position, ImageView photoImage, ProgressBar loadingProgress) {
            super(imageView);
            this.position = position;
            this.imageView = photoImage;
            this.progressBar = loadingProgress;
        }

        @Override
        protected void setResource(Bitmap bitmap) {
            super.setResource(decodeScaledRotated(items.get(position).getImagePath(), items.get(position).getRotate(), imageView));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * setResource works the same way as PageImageTarget's: it decodes and rotates the page's file,
     * then hides the spinner.
     */
    class BrightnessImageTarget extends BitmapImageViewTarget {
        final int position;
        final ImageView imageView;
        final ProgressBar progressBar;

        BrightnessImageTarget(ImageView imageView, int position, ImageView photoImage, ProgressBar loadingProgress) {
            super(imageView);
            this.position = position;
            this.imageView = photoImage;
            this.progressBar = loadingProgress;
        }

        @Override
        protected void setResource(Bitmap bitmap) {
            super.setResource(decodeScaledRotated(items.get(position).getImagePath(), items.get(position).getRotate(), imageView));
            progressBar.setVisibility(View.GONE);
        }
    }

    class PageClickListener implements View.OnClickListener{
        final int position;
        PageClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Any album type other than "0" counts as a video. setDataAndType replaces the data
            // given to the constructor, so the viewer receives the file URI with a video MIME
            // type.
            if(!items.get(position).getAlbumType().equals( "0"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getImagePath()));
                intent.setDataAndType(Uri.parse("file://"+items.get(position).getImagePath()), "video/*");
                context.startActivity(intent);
            }
            else {
                // The bottom layout's visibility decides the direction. When it is shown, the
                // toolbar slides up by the back button's height and the bottom bar and gallery
                // play the down animation before being hidden; otherwise the reverse slide and the
                // up animation bring all three back. FillAfter keeps the toolbar where its slide
                // ends.
                if (ImageSlidingActivity.bottomLayout.getVisibility() == View.VISIBLE)
                {
                    animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
                    slideAnimation = new TranslateAnimation(0, 0, 0, -ImageSlidingActivity.backButton.getHeight());
                    slideAnimation.setDuration(500);
                    slideAnimation.setFillAfter(true);

                    ImageSlidingActivity.toolbar.startAnimation(slideAnimation);
                    ImageSlidingActivity.toolbar.setVisibility(View.GONE);
                    ImageSlidingActivity.bottomLayout.startAnimation(animation);
                    ImageSlidingActivity.bottomLayout.setVisibility(View.GONE);
                    ImageSlidingActivity.gallery.startAnimation(animation);
                    ImageSlidingActivity.gallery.setVisibility(View.GONE);
                }
                    else {
                    animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
                    slideAnimation = new TranslateAnimation(0, 0, -ImageSlidingActivity.backButton.getHeight(), 0);
                    slideAnimation.setDuration(500);
                    slideAnimation.setFillAfter(true);
                    ImageSlidingActivity.toolbar.startAnimation(slideAnimation);
                    ImageSlidingActivity.toolbar.setVisibility(View.VISIBLE);

                    ImageSlidingActivity.bottomLayout.startAnimation(animation);
                    ImageSlidingActivity.bottomLayout.setVisibility(View.VISIBLE);
                    ImageSlidingActivity.gallery.startAnimation(animation);
                    ImageSlidingActivity.gallery.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
