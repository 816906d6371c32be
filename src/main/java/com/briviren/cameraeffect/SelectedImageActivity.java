/*
 * Shows the application's selected bitmap in a CustomImageVIew and, on save, writes it as a JPEG
 * at quality 90 into the public Pictures directory. The activity registers itself on the Global
 * application so that the next screen can reach savedFile. save must run after onCreate, since it
 * reads app.
 */
package com.briviren.cameraeffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import extra2020.MyCommon.MyCommon2020;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor: shows the selected bitmap and saves it as a new JPEG on external storage, which
 * SaveDoneActivity then shows and shares through savedFile.
 */
public class SelectedImageActivity extends AppCompatActivity {
    Global app;
    File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);
        getSupportActionBar().hide();
        app = (Global) getApplication();
        app.selectedImageActivity = this;
        ((CustomImageVIew) findViewById(R.id.imageview_edit)).setImageBitmap(app.getSelectedBitmap());
    }

    public void save(View view) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            // mkdirs returns false when the directory already exists, and that result is ignored;
            // createTempFile throws IOException if the directory is still missing.
            dir.mkdirs();
            // createTempFile picks a name not yet taken, so each save keeps its own file.
            File file = File.createTempFile("IMG_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                app.getSelectedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Set only after the stream closes, so a failed write keeps the previous savedFile and
            // starts no screen.
            savedFile = file;
            startActivity(new Intent(this, SaveDoneActivity.class));
        } catch (IOException e) {
            MyCommon2020.NSLog("save error:" + e.getLocalizedMessage());
        }
    }
}
