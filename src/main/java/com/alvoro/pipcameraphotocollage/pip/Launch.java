/*
 * Home screen that loads the remote app configuration, shows the new-apps grid and a native ad,
 * and routes each feature button to its screen. onCreate reads a base URL from the Firebase
 * "main_url" key when online, or from SharedPreferences when offline. From it, onCreate derives
 * the static newapps/photolab/stickers URLs and calls fetchAppConfig to fill the static
 * backgrounds, stickers and new-apps lists. Each button stores a mode (1–7), passes the storage or
 * media permission check and reaches openPickerForMode. In modes 1, 3 and 4 the user picks an
 * image, which is cropped and then loaded into the static bitmap, and the chosen editor opens
 * after an ad. Other screens read the static fields.
 */
package com.alvoro.pipcameraphotocollage.pip;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.AppDataResponse;
import api.BackgroundItem;
import api.StickerItem;

import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.multiphoto.MultiPhotoPicker;
import com.alvoro.pipcameraphotocollage.nativeads.TemplateView;
import com.alvoro.pipcameraphotocollage.photolab.SelectBackground;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.soundcloud.android.crop.Crop;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ads.AdManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import adapter.RecyclerItemClickListener;

import newapps.NewApp;
import newapps.NewAppsAdapter;

import utils.ImageUtils;

public class Launch extends AppCompatActivity {
    /**
     * These URLs are static so other screens can read them; they are filled in onCreate and stay
     * null until a base URL has been resolved.
     */
    public static String newAppsUrl;
    public static String photolabUrl;
    public static String stickersUrl;
    /**
     * fetchAppConfig replaces this list with a new one; Photo Lab mode refuses to open while it is
     * empty.
     */
    public static ArrayList<BackgroundItem> backgrounds = new ArrayList<>();
    public static ArrayList<StickerItem> stickers = new ArrayList<>();
    /**
     * onCreate sets both from the display metrics; screenWidth is used as both dimensions of the
     * cropped bitmap's load size.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * The cropped image handed to PipCamera, PipShapes or PipMagazine through this static field,
     * because their intents carry no extras.
     */
    public static Bitmap bitmap = null;
    /**
     * Used wherever an Activity context is needed: dialogs, permission checks and ad callbacks.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(this);
    /**
     * Registered in a field initializer, because registerForActivityResult must be called before
     * the activity reaches STARTED; its result goes to onPermissionResult.
     */
    public ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    public Dialog loadingDialog;
    /**
     * Set by each button before the permission round trip and read again when the permission or
     * crop result arrives, so it must not change in between.
     */
    public int mode;
    /**
     * Set only in modes 1 and 3 (1:1) and 4 (3:5); onActivityResult passes them to the crop
     * screen.
     */
    public int cropAspectX, cropAspectY;

    public ArrayList<NewApp> newApps = new ArrayList<>();
    private ArrayList<NewApp> getNewApps() {
        return newApps;
    }
    /**
     * Stores the raw list as the field that showNewApps and its click handler read, and returns
     * the same list.
     */
    private ArrayList setNewApps(ArrayList apps) {
        newApps = apps;
        return apps;
    }

    public AdManager adManager = MyApplication.getInstance().getAdManager();

    /**
     * Opens the system details screen for this package, where the user can grant the permission by
     * hand.
     */
    private void openAppSettings(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The permission asked for depends on the API level: READ_MEDIA_IMAGES on 33 and above,
     * otherwise WRITE_EXTERNAL_STORAGE; checkStoragePermission and onPermissionResult use the same
     * pairing.
     */
    private void requestPermissionFromDialog(Dialog dialog, View v) {
        dialog.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void openPipCollage() {
        Intent homeScreenIntent = new Intent(getApplicationContext(), PipCollage.class);
        startActivity(homeScreenIntent);
    }

    private void openMultiPhotoPicker() {
        Intent homeScreenIntent = new Intent(getApplicationContext(), MultiPhotoPicker.class);
        startActivity(homeScreenIntent);
    }

    private void openBackgroundPicker() {
        Intent photoLabIntent = new Intent(getApplicationContext(), SelectBackground.class);
        photoLabIntent.putParcelableArrayListExtra("bgs", backgrounds);
        startActivity(photoLabIntent);
    }

    /**
     * On grant, this continues with the mode chosen before the request; on a denial where the
     * system would still show a rationale, nothing happens and the user can tap again.
     */
    private void onPermissionResult(Boolean result) {
        if (result) {
            openPickerForMode();
        } else {
            boolean checker;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checker = shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                checker = ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // permanently denied: point the user to the app settings
            if (!checker) {
                showStoragePermissionDialog();
            }
        }
    }

    private void populateNativeAd(NativeAd nativeAd) {
        TemplateView template = findViewById(R.id.my_template);
        template.setNativeAd(nativeAd);
    }

    /**
     * Each feature button sets its mode and checks the permission on API 23 and above; older
     * levels grant permissions at install, so those go straight to openPickerForMode.
     */
    private void onPhotoLabClick(View v) {
        mode = 7;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        } else {
            openPickerForMode();
        }
    }

    private void onPipClick(View v) {
        mode = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        } else {
            openPickerForMode();
        }
    }

    private void onPipCollageClick(View v) {
        mode = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        } else {
            openPickerForMode();
        }
    }

    private void onPipShapeClick(View v) {
        mode = 3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        } else {
            openPickerForMode();
        }
    }

    private void onPipMagazineClick(View v) {
        mode = 4;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        } else {
            openPickerForMode();
        }
    }

    private void onCollageClick(View v) {
        mode = 5;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        } else {
            openPickerForMode();
        }
    }

    private void onCreationsClick(View v) {
        mode = 6;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        } else {
            openPickerForMode();
        }
    }

    /**
     * The market: scheme needs a store app; when none handles it, startActivity throws
     * ActivityNotFoundException and the web listing opens instead.
     */
    private void rateApp(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pipcameraphotocollage")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.pipcameraphotocollage")));
        }
    }

    /**
     * The body is the prefix and content strings joined with no separator, and the chooser is
     * titled with the activity title.
     */
    private void shareApp(View v) {
        String shareSubject = getString(R.string.share_title);
        String shareTextPrefix = getString(R.string.share_text_prefix);
        String shareTextContent = getString(R.string.share_text_content);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextPrefix + shareTextContent);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    public final void showNewApps() {
        // With an empty list the section is left as the layout defines it.
        if (newApps.size() != 0) {
            findViewById(R.id.more_newApps).setVisibility(View.VISIBLE);

            RecyclerView onlineAppsRecycler = findViewById(R.id.adsRecycler);
            NewAppsAdapter onlineAppsAdapter = new NewAppsAdapter(getApplicationContext(), newApps, false, newAppsUrl);
            RecyclerView.LayoutManager horizontalLayoutChannel = new GridLayoutManager(getApplicationContext(), 3);
            onlineAppsRecycler.setLayoutManager(horizontalLayoutChannel);
            onlineAppsRecycler.setItemAnimator(new DefaultItemAnimator());
            onlineAppsRecycler.setAdapter(onlineAppsAdapter);
            onlineAppsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        Uri uri = Uri.parse(getNewApps().get(position).getAppUrl());
                        Intent zoomIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(zoomIntent);
                    } catch (Exception e) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?" +
                                getNewApps().get(position).getAppUrl().split("details\\?")[1]);
                        Intent zoomIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(zoomIntent);
                    }
                }
            }));
            onlineAppsRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown when the request is denied and no rationale applies; "Open Settings" goes to
     * openAppSettings, and "Close" has a null listener, so it only dismisses.
     */
    public final void showStoragePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

        builder.setTitle("Allow Access Storage Permission.");
        builder.setMessage("1. Open Settings\n" +
                "2. Tap Permission\n" +
                "3. Turn on Storage");
        builder.setCancelable(true);
        builder.setPositiveButton("Open Settings", (dialog, which) -> openAppSettings(dialog, which));
        builder.setNegativeButton("Close", null);

        AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Custom rationale dialog with a transparent window background; "allow" dismisses it and
     * launches the system request, and "close" only dismisses.
     */
    public final void showPermissionRationale() {
        final Dialog dialog = new Dialog(activityRef.get(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_permission);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.close).setOnClickListener(v -> {
            dismissDialog(dialog, v);
        });
        dialog.findViewById(R.id.allow).setOnClickListener(v -> {
            requestPermissionFromDialog(dialog, v);
        });
        dialog.show();
    }

    /**
     * Modes 1, 3 and 4 pick an image for cropping under request code 101; modes 2, 5 and 7 open
     * their screen after an ad; mode 6 opens the gallery directly. Any other value does nothing.
     */
    public final void openPickerForMode() {
        switch (mode) {
            case 1: // Pip
                // fall through
            case 3: // Pip Shape
                cropAspectX = 1;
                cropAspectY = 1;
                Intent pipIntent;
                // ACTION_PICK on the media store is tried first; if no activity handles it, a
                // GET_CONTENT chooser is used with the same code 101, so onActivityResult handles
                // both alike.
                try {
                    pipIntent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pipIntent, 101);
                } catch (ActivityNotFoundException e) {
                    pipIntent = new Intent();
                    pipIntent.setType("image/*");
                    pipIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(pipIntent, "Select Picture"), 101);
                }
                break;

            case 2: // Pip Collage
                System.out.println("ssssssss");
                adManager.showAdThen(this, this::openPipCollage);
                break;

            case 4: // Pip Magazine
                // A 3:5 aspect means a crop of 300 wide gives 500 high.
                cropAspectX = 3;
                cropAspectY = 5;
                Intent pipMagIntent;
                try {
                    pipMagIntent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pipMagIntent, 101);
                } catch (ActivityNotFoundException e) {
                    pipMagIntent = new Intent();
                    pipMagIntent.setType("image/*");
                    pipMagIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(pipMagIntent, "Select Picture"), 101);
                }
                break;

            case 5: // Multi Photo Picker
                adManager.showAdThen(this, this::openMultiPhotoPicker);
                break;

            case 6: // Creations
                Intent appGalleryIntent = new Intent(getApplicationContext(), AppGallery.class);
                startActivity(appGalleryIntent);
                break;

            case 7: // Photo Lab
                // The list stays empty until fetchAppConfig has received a passing response, for
                // example when offline with no stored base URL.
                if (backgrounds.size() > 0) {
                    adManager.showAdThen(this, this::openBackgroundPicker);
                } else {
                    Toast.makeText(getApplicationContext(), "Data getting error, Try Again", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * The callback that takes a Throwable dismisses the loading dialog. The other one dismisses it
     * 100 ms after the new-apps grid is shown for a passing response with a body, and at once for
     * any other response.
     */
    public final void fetchAppConfig() {
        // Runs asynchronously; every path ends by dismissing the loading dialog that onCreate
        // showed before calling this.
        ApiClient.getService(getApplicationContext()).getAppData().enqueue(new Callback<AppDataResponse>() {
            @Override
            public void onFailure(Call<AppDataResponse> call, Throwable t) {
                dismissLoading();
            }

            @Override
            public void onResponse(Call<AppDataResponse> call, Response<AppDataResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        AppDataResponse data = response.body();
                        // The static lists are replaced with the response's lists, so
                        // openBackgroundPicker passes the fetched backgrounds.
                        backgrounds = data.getBackgrounds();
                        stickers = data.getStickers();
                        setNewApps(data.getNewApps());
                        showNewApps();

                        new Handler().postDelayed(this::dismissLoading, 100);
                        return;
                    }
                }
                dismissLoading();
            }

            private void dismissLoading() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The check comes first; a missing grant with a rationale shows the custom dialog, and
     * otherwise, as on a first request, the system prompt is launched directly with the permission
     * for this API level.
     */
    public void checkStoragePermission() {
        boolean granted;
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            granted = ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            granted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        if (granted) {
            openPickerForMode();
        } else {
            boolean rationaleNeeded;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                rationaleNeeded = shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                rationaleNeeded = ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (rationaleNeeded) {
                showPermissionRationale();
            } else {
                permissionLauncher.launch(permission);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with a data intent goes on to cropping; the crop output always goes to the
        // same cache file "cropped", so each crop overwrites the last one.
        if (requestCode == 101 && data != null) {
            Uri source = data.getData();
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Crop.of(source, destination)
                    .withAspect(cropAspectX, cropAspectY)
                    .start(this);
        }
        // result of the crop screen
        if (requestCode == Crop.REQUEST_CROP && data != null) {
            // Reads the output URI that the crop screen put into its result.
            Uri croppedUri = Crop.getOutput(data);
            // The dialog covers the bitmap load and is dismissed in the ready or failed callback
            // below.
            loadingDialog.show();
            // Memory and disk caching are both skipped, so a new crop at the same "cropped" path
            // is read fresh rather than taken from cache. The override bounds the load to a square
            // of the screen width, for example 1080×1080 on a 1080-pixel-wide display.
            Glide.with(getApplicationContext())
                    .asBitmap().load(croppedUri).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(new RequestOptions().override(screenWidth, screenWidth))
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            loadingDialog.dismiss();
                            // Stored before the ad runs, so the editor opened afterwards can read
                            // it.
                            bitmap = resource;

                            // Only modes 1, 3 and 4 start a crop, so these are the only cases that
                            // can arrive here.
                            switch (getMode()) {
                                case 1:
                                    adManager.showAdThen(activityRef.get(), this::openPipCamera);
                                    break;
                                case 3:
                                    adManager.showAdThen(activityRef.get(), this::openPipShapes);
                                    break;
                                case 4:
                                    adManager.showAdThen(activityRef.get(), this::openPipMagazine);
                                    break;
                            }
                        }

                        private void openPipCamera() {
                            Intent intent = new Intent(getApplication(), PipCamera.class);
                            startActivity(intent);
                        }

                        private void openPipShapes() {
                            Intent intent = new Intent(getApplication(), PipShapes.class);
                            startActivity(intent);
                        }

                        private void openPipMagazine() {
                            Intent intent = new Intent(getApplication(), PipMagazine.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // No image (a crop error, or an unreadable file): only the dialog goes.
                            loadingDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch2);

        // Built before any fetch or crop result, because fetchAppConfig, the Firebase callbacks
        // and onActivityResult all show or dismiss this one dialog; being non-cancelable, it
        // blocks input until they do.
        loadingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
        TextView dialogText = loadingDialog.findViewById(R.id.dialogText);
        dialogText.setText(getString(R.string.loading));

        // base_url is saved here when online and read back in the offline branch.
        SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            loadingDialog.show();
            // Reads the "main_url" key once; the listener is not kept for later changes.
            FirebaseDatabase.getInstance().getReference().child("main_url").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // Suffixes are appended with no separator, so a base of "base/" gives
                        // "base/newapps/", "base/photolab/" and "base/stickers/".
                        String baseUrl = snapshot.getValue(String.class);
                        newAppsUrl = baseUrl.concat("newapps/");
                        photolabUrl = baseUrl.concat("photolab/");
                        stickersUrl = baseUrl.concat("stickers/");
                        editor.putString("base_url", baseUrl);
                        editor.apply();
                        fetchAppConfig();
                    } else {
                        // With no key, the dialog closes and the URLs keep their earlier values,
                        // which are null on a first launch.
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            loadingDialog.show();

            // offline: fall back to the last stored base url
            String baseUrl = sharedPreferences.getString("base_url", "no_data");
            newAppsUrl = baseUrl.concat("newapps/");
            photolabUrl = baseUrl.concat("photolab/");
            stickersUrl = baseUrl.concat("stickers/");
            // "no_data" marks that no base URL was ever saved; the URLs are still built from it,
            // but no fetch is made.
            if (!baseUrl.equals("no_data")) {
                fetchAppConfig();
            } else {
                loadingDialog.dismiss();
            }
        }

        CardView adLayout = findViewById(R.id.adLayout);
        // The native ad is requested only when a network is available; populateNativeAd then puts
        // it into the template, and offline the ad card is hidden.
        if (!ImageUtils.isNetworkAvailable(getApplicationContext())) {
            adLayout.setVisibility(View.GONE);
        } else {
            AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.native_id));
            builder.forNativeAd(this::populateNativeAd);
            AdLoader adLoader = builder.build();
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // These static sizes set the load size for the cropped bitmap in onActivityResult.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Each feature button stores its mode and runs the permission check; rate and share need
        // no permission.
        findViewById(R.id.photo_lab).setOnClickListener(this::onPhotoLabClick);
        findViewById(R.id.pip).setOnClickListener(this::onPipClick);
        findViewById(R.id.pipcollage).setOnClickListener(this::onPipCollageClick);
        findViewById(R.id.pipshape).setOnClickListener(this::onPipShapeClick);
        findViewById(R.id.pipmag).setOnClickListener(this::onPipMagazineClick);
        findViewById(R.id.collage).setOnClickListener(this::onCollageClick);
        findViewById(R.id.creations).setOnClickListener(this::onCreationsClick);
        findViewById(R.id.rate).setOnClickListener(this::rateApp);
        findViewById(R.id.share).setOnClickListener(this::shareApp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // As in the gallery, the shared ad manager is destroyed once and the field is nulled.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }

    /**
     * Lets the anonymous CustomTarget read the mode that was set before the picker opened.
     */
    private int getMode() {
        return mode;
    }
}
