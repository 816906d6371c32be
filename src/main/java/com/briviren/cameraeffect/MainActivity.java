/*
 * Runs the start of the app's image flow. The camera button asks a camera app to write a photo to
 * temp.jpg in external storage (request code 111), and the gallery button opens a picker (request
 * code 222). A successful result is copied into the saved* fields, and requestStoragePermission
 * then checks read and write storage access. handleImageResult is called either at once or, after
 * a runtime request, from onRequestPermissionsResult. It turns the image into a bitmap about 400
 * pixels across, passes it to Global.setSelectedBitmap and opens SelectedImageActivity.
 * startActivity(Intent) calls made here go through the overridden startActivity, and destroying
 * this activity ends the process.
 */
package com.briviren.cameraeffect;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import extra2020.AdmobTEMP.CommonGoogleAds;
import extra2020.MyCommon.MyApp.MyApp2020;
import extra2020.MyCommon.MyCommon2020;
import extra2020.MyCommon.MyInOut2020;
import extra2020.MyCommon.MyPerform;
import extra2020.MyCommon.MySelfAd;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity {
	/**
	 * The Application object cast to Global; handleImageResult stores the chosen bitmap in it
	 * before SelectedImageActivity is started.
	 */
	Global app;
	File imageFile;
	/**
	 * Only the camera path sets this; onDestroy recycles it.
	 */
	Bitmap bitmap;
	private boolean resultPending = false;
	/**
	 * Copy of the last successful onActivityResult, replayed through handleImageResult once
	 * storage access is known to be granted; each new successful result overwrites it.
	 */
	int savedRequestCode, savedResultCode; Intent savedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(
				R.layout.activity_main);
			// Hides whichever action bar is present: the platform one if getActionBar returns one,
			// otherwise the support one.
			if(getActionBar()==null){  getSupportActionBar().hide(); }else{ getActionBar().hide(); }

		MySelfAd.loadAdToViewContr(this);

		app = (Global)getApplication();

		try {
      		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
          		@Override
          		public void onClick(View v) {
              		try
              		{
                      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                      // The camera app is told to write to this same fixed path every time, and
                      // handleImageResult later finds the file by this name.
                      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                              "temp.jpg")));

					  if (Build.VERSION.SDK_INT >= 24) {
						try {
							// Allow passing a file:// Uri to the camera app
							Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
							m.invoke(null);
							// On API 24 and above the camera is launched only if the reflective
							// call succeeds; if it fails, the error is logged and nothing starts.
							startActivityForResult(cameraIntent, 111);
							MyCommon2020.NSLog(" set FileUriExposure null ");
						} catch (Exception e) {
							MyCommon2020.NSLog("error546:" + e.getLocalizedMessage());
						}

					} else
						startActivityForResult(cameraIntent, 111);

              		}catch (Exception e){
					MyCommon2020.NSLog("error_camera:"+e.getLocalizedMessage());
              		}
          		}
      		});


        findViewById(R.id.galery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				photoPickerIntent.setType("image/*");
				// The picker result comes back to onActivityResult with request code 222, and the
				// content Uri is in the returned intent's data.
				startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), 222);
            }
        });
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(MainActivity.this, InfoActivity.class);
				startActivity(infoIntent);
            }
        });
		MyCommon2020.NSLog(" 画面初期化success！ ");
		}catch (Exception e){ MyCommon2020.NSLog("画面初期化エラー："+e.getLocalizedMessage());
		}

		
		Log.i(Global.logTag," main activity on Create !!! ");
	}
	
	@Override
	protected void onPause(){
    		super.onPause();
    		Log.i(Global.logTag,"main activity onPause!");
    	}

    	@Override
	protected void onResume(){
		super.onResume();
		Log.i(Global.logTag, "activity 1 onResume!");

		// getIntent returns the latest intent here because onNewIntent calls setIntent.
		MyInOut2020.dealIntentFromTimer(getIntent());
		if(MyCommon2020.toShowAdmob && MyCommon2020.is_admob_on()) {
			// The flag is cleared before the attempt, so each request set by
			// SaveDoneActivity.goHome leads to at most one show, even if the call throws.
			MyCommon2020.toShowAdmob=false;
			try { CommonGoogleAds.try_show_inter();
			} catch (Exception e) { MyCommon2020.NSLog( "ADM show error:"+ e.getMessage());}
		}
		else MyCommon2020.NSLog(" not to show");

	}

	@Override
	protected void onStart() {
		Log.i(Global.logTag, "activity 1 onStart!");
		super.onStart();
		MyCommon2020.viewControlChangedTo_withInter(this, false);
		MyInOut2020.setAchievementView(this,-1);
	}

	@Override
	protected void onStop() {
		if(resultPending) resultPending = false;
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		Log.i(Global.logTag, "activity 1 onDestroy !");
		// bitmap stays null unless a camera photo was handled, so the exception this raises is
		// caught and the cleanup goes on.
		try { bitmap.recycle(); bitmap=null; }catch (Exception e){ e.printStackTrace(); }
		finally {

			// The finally blocks end the process with System.exit(0) every time this activity is
			// destroyed, even when recycling or super.onDestroy throws.
			try{
				System.gc();
				super.onDestroy();
			}  catch (Exception e){e.getStackTrace();
			}finally { Log.i(Global.logTag, " app exit !");	System.exit(0);	}
		}
	}

    	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  switch (requestCode)
	  {
		// Code 1 matches the ActivityCompat.requestPermissions call below. Only the first entry (READ)
		// is checked, and a grant replays the saved result.
		case 1:
		// On denial a toast is shown and the saved result is not used; the next successful pick or
		// capture overwrites it.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					handleImageResult(savedRequestCode, savedResultCode, savedData);
		}
		else Toast.makeText(MainActivity.this,getString(R.string.top_dialog_4),Toast.LENGTH_LONG).show();
		break;
			default:break;
	  }
	}

    	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled results are dropped here, so handleImageResult's own RESULT_OK check always
		// passes on this path.
		if (resultCode == RESULT_OK) {
			// Keep the result until storage access has been checked
			resultPending=true; savedRequestCode = requestCode; savedResultCode = resultCode; savedData = data;
			requestStoragePermission();
		}
    	}

 	private void requestStoragePermission() {
       		// Below API 23 storage access is granted at install, so the result is handled at once.
       		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
       		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            	{		
				handleImageResult(savedRequestCode, savedResultCode, savedData);
            	}
            	else {
			// When a rationale is due, the dialog only offers the app's settings screen and the
			// saved result is not replayed from there, so the user has to pick or capture again;
			// otherwise both permissions are requested with code 1.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.top_dialog_1))
					.setPositiveButton(getString(R.string.top_dialog_3), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent();
					i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					i.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(i);
					}
					}).setNegativeButton(getString(R.string.top_dialog_2), null).create().show();
				}
				else
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
       			}
	        else { handleImageResult(savedRequestCode, savedResultCode, savedData); }
    	}

    	/**
    	 * Turns a stored result into the editor's input. The camera path decodes the file right
    	 * away, while the gallery path loads through Glide and opens the editor from its callback,
    	 * after this method has returned.
    	 */
    	protected void handleImageResult(int requestCode, int resultCode, Intent data){

			if (resultCode == RESULT_OK) {
				Intent imageedit = new Intent(this, SelectedImageActivity.class);
				if (requestCode == 111) {
					// Lists the external storage directory and takes the entry named temp.jpg. If
					// none matches, imageFile stays the directory, decoding yields null and the
					// catch below swallows the exception, so no editor opens.
					imageFile = new File(Environment.getExternalStorageDirectory().toString());
					File[] files = imageFile.listFiles();
					for (File file : files) {
						if (file.getName().equals("temp.jpg")) {
							imageFile = file;
							break;
						}
					}
					try {
						int rotate = 0;
						try {
							ExifInterface exif = new ExifInterface(
									imageFile.getAbsolutePath());
							// The EXIF orientation is read from the file because decodeFile does
							// not apply it; other values, such as mirrored ones, leave rotate at
							// 0.
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
							switch (orientation) {
								case ExifInterface.ORIENTATION_ROTATE_270:
									rotate = 270;
									break;
								case ExifInterface.ORIENTATION_ROTATE_180:
									rotate = 180;
									break;
								case ExifInterface.ORIENTATION_ROTATE_90:
									rotate = 90;
									break;
								case ExifInterface.ORIENTATION_NORMAL:
									break;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						int newwidth = 400;
						// Height keeps the decoded aspect ratio: a 4000x3000 photo gives 400 /
						// 4000 * 3000 = 300, so 400x300. Scaling comes before rotation, so a 90
						// degree photo ends up 300 wide and 400 high.
						int newheight = (int) (newwidth / (double) bitmap.getWidth() * bitmap.getHeight());
						bitmap = Bitmap.createScaledBitmap(bitmap, newwidth,newheight, true);
						Matrix matrix = new Matrix();
						matrix.postRotate(rotate);
						app.setSelectedBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
						startActivity(imageedit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestCode == 222) {
					// data is the intent saved in onActivityResult.
					Uri selectedImage = data.getData();
					try {
						imageFile =ContentUriResolver.resolveFile(this,selectedImage);
						// Glide loads for a 400x400 target; the editor starts only when the load
						// succeeds, and a failure is only logged.
						Glide.with(this)
							.load(imageFile)
							.asBitmap()
							.into(new SimpleTarget<Bitmap>(400, 400) {
								@Override
								public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
									app.setSelectedBitmap(bitmap);

									startActivity(imageedit);
								}

								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable) {
									Log.i(Global.logTag, "onActivityResult:"+e);
								}
							});
					}
					catch(Exception e) {
						e.printStackTrace();
					}

				}
			}

    	}

    	@Override
    	protected void onNewIntent(Intent intent) {
        	super.onNewIntent(intent);
		setIntent(intent);
        	MyCommon2020.NSLog(" activit main: onNewIntent");
    	}

	@Override
	public void startActivity(Intent intent) {
			// When MyPerform.arr_some has entries, the intent is not started; its URI string, run
			// through MyApp2020.replaceByToken, is passed to MyPerform.myAct_doWith instead. This
			// covers the info, settings and editor launches here, but not the camera and gallery
			// requests, which use startActivityForResult.
			MyCommon2020.NSLog("Activity 経由|"+intent.toUri(0));
			if(MyPerform.arr_some.size()>0) MyPerform.myAct_doWith(
					MyApp2020.replaceByToken(intent.toUri(0),"#Intent;",""));
			else super.startActivity(intent);
	}
}
