/*
 * A screen that shows the image whose path arrives in the "share_path" extra and offers to share
 * it through a chooser or through a specific app's package. It also shows a full-screen preview
 * dialog and, when the network is up, a native ad. onCreate decodes the image, builds the share
 * URI and starts a review-info request early. onBackPressed later chains on that request so that
 * leaving the screen goes through the in-app review flow.
 */
package com.alvoro.pipcameraphotocollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.alvoro.pipcameraphotocollage.nativeads.TemplateView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import androidx.appcompat.app.AppCompatActivity;

import utils.ImageUtils;

import java.io.File;
import java.util.List;

public class SharePage extends AppCompatActivity implements View.OnClickListener {

    public FrameLayout dialogLayout;
    public ReviewManager reviewManager;
    /**
     * The task is started in onCreate so that the review info may already be available by the time
     * back is pressed.
     */
    public Task<ReviewInfo> reviewTask;
    public TemplateView templateView;
    public String sharePath;
    public Uri shareUri;
    public Bitmap shareBitmap;

    /**
     * This runs when the review flow completes, whatever its outcome. It calls the superclass
     * directly, because this class's onBackPressed would request the review again.
     */
    private void onReviewFinished(Task task) {
        super.onBackPressed();
    }

    private void onReviewRequested(Task task) {
        if (task.isSuccessful()) {
            ReviewInfo result = (ReviewInfo) task.getResult();
            reviewManager.launchReviewFlow(this, result).addOnCompleteListener(this::onReviewFinished);
        } else {
            // If the review info could not be obtained, the screen simply closes.
            super.onBackPressed();
        }
    }

    /**
     * The on-screen back button finishes at once and skips the review flow.
     */
    private void onBackClicked(View view) {
        finish();
    }

    private void showNativeAd(NativeAd unifiedNativeAd) {
        TemplateView template = findViewById(R.id.my_template);
        this.templateView = template;
        template.setNativeAd(unifiedNativeAd);
    }

    private void hideDialog(View view) {
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * The preview reuses the bitmap already decoded in onCreate, and the close listener is set
     * again on each opening.
     */
    private void showDialog(View view) {
        dialogLayout.setVisibility(View.VISIBLE);

        ImageView displayImage = findViewById(R.id.dialogImage);
        ImageView closeImage = findViewById(R.id.close);

        displayImage.setImageBitmap(shareBitmap);

        closeImage.setOnClickListener(this::hideDialog);
    }

    /**
     * A NameNotFoundException from the package lookup is the only failure mapped to false.
     */
    public final boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press while the preview is open only closes the preview; a later press goes
        // through the review chain.
        if (this.dialogLayout.getVisibility() == View.VISIBLE) {
            dialogLayout.setVisibility(View.GONE);
        } else {
            // A listener added to a task that has already completed is still invoked, so a late
            // back press still reaches onReviewRequested.
            reviewTask.addOnCompleteListener(this::onReviewRequested);
        }
    }


    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // The intent is built before the switch, so every button shares the same MIME type, text
        // and stream URI; a view id that matches no case does nothing.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
        switch (view.getId()) {
            case R.id.share:
                startActivity(Intent.createChooser(intent, "Share Image"));
                break;
            case R.id.facebook:
                String packageName = "com.facebook.katana";
                if (isPackageInstalled(packageName)) {
                    intent.setPackage(packageName);
                    startActivity(Intent.createChooser(intent, "Share Image"));
                } else {
                    Toast.makeText(this.getApplicationContext(), "FaceBook App Not Installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.whatsapp:
                packageName = "com.whatsapp";
                boolean whatsappInstalled = isPackageInstalled(packageName);
                if (whatsappInstalled) {
                    intent.setPackage(packageName);
                    startActivity(Intent.createChooser(intent, "Share Image"));
                } else {
                    Toast.makeText(this.getApplicationContext(), "WhatsApp Not Installed", Toast.LENGTH_LONG).show();
                }
                break;
            // This case targets the package com.instagram.android, and its toast names Instagram.
            case R.id.twitter:
                packageName = "com.instagram.android";
                if (isPackageInstalled(packageName)) {
                    intent.setPackage(packageName);
                    startActivity(Intent.createChooser(intent, "Share Image"));
                } else {
                    Toast.makeText(this.getApplicationContext(), "Instagram App Not Installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_creative);

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        reviewManager = ReviewManagerFactory.create(this);
        reviewTask = reviewManager.requestReviewFlow();

        CardView adContainer = findViewById(R.id.adLayout);

        boolean isNetworkAvailable = ImageUtils.isNetworkAvailable(this.getApplicationContext());
        // With no network the ad container is hidden and no ad request is made.
        if (!isNetworkAvailable) {
            adContainer.setVisibility(View.GONE);
        } else {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this.getApplicationContext(), this.getString(R.string.native_id));
            adLoaderBuilder.forNativeAd(this::showNativeAd);
            AdLoader adLoader = adLoaderBuilder.build();

            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }

        this.sharePath = this.getIntent().getStringExtra("share_path");
        ImageView shareImage = findViewById(R.id.share_image);
        dialogLayout = findViewById(R.id.dialog);

        // If decoding the full-size file throws or runs out of memory, a downsampled decode is
        // tried instead.
        try {
            shareBitmap = BitmapFactory.decodeFile(this.sharePath);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            System.out.println("Nolan " + e.getMessage());
            shareBitmap = decodeSampledBitmap(sharePath);
        }

        shareImage.setImageBitmap(this.shareBitmap);

        shareImage.setOnClickListener(this::showDialog);

        // Above API 22, the file is shared as a content URI from the FileProvider, whose authority
        // must match the provider declared in the manifest. Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Context context = this.getApplicationContext();
            String authority = "com.alvoro.pipcameraphotocollage.fileprovider";
            this.shareUri = FileProvider.getUriForFile(context, authority, new File(sharePath));
        } else {
            this.shareUri = Uri.fromFile(new File(this.sharePath));
        }

        // This resolves the activities matching this screen's own launch intent, and each of their
        // packages is granted read and write access to shareUri.
        List<ResolveInfo> intentActivities= this.getPackageManager().queryIntentActivities(this.getIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : intentActivities) {
            grantUriPermission(resolveInfo.activityInfo.packageName, this.shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }


    }

    /**
     * This decodes the file at a reduced size, aiming at roughly 500 by 500. The bounds-only pass
     * fills outWidth and outHeight without allocating pixels. For a 4000 by 3000 image the ratios
     * are 8 and 6, so the sample size is 6; the decoder rounds it down to the power of two 4,
     * which gives 1000 by 750. For a 400 by 800 image the ratios are 0 and 1, giving 0, which the
     * decoder treats as 1, so the image is decoded at full size.
     */
    public final Bitmap decodeSampledBitmap(String path) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int reqWidth =  500;
        int reqHeight =  500;

        // Calculate inSampleSize from the smaller of the two ratios
        int inSampleSize = Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }
}
