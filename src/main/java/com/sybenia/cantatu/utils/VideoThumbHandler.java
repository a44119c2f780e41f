/*
 * Lets Picasso load a frame from a local video file for any request whose URI scheme is exactly
 * 'video', using the URI path as the file path. canHandleRequest selects those requests, and load
 * extracts a MINI_KIND thumbnail and reports it as loaded from disk. If no frame can be read,
 * ThumbnailUtils gives null.
 */
package com.sybenia.cantatu.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Classe per la gestione delle thumbnail sottoforma di frame dai video file salvati localmente
 */
public class VideoThumbHandler extends RequestHandler {
    // Picasso schema handled
    public String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request data, int arg1) throws IOException {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
