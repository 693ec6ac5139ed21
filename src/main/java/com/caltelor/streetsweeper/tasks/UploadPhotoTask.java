/*
 * Uploads one photo for a job record to the member's upload form. doInBackground picks the
 * endpoint from membership preferences and decodes the file downsampled by resizeBitMapImage1. It
 * rotates the image through ImageProcessor, stamps it through Utils, compresses it to JPEG and
 * posts it Base64-encoded as a URL-encoded form. The form also carries the member, employee,
 * module, record and sub-record identifiers. Some of these identifiers travel twice: in the upload
 * URL's query string and in the form fields. The server's reply, or null when nothing was sent or
 * read, reaches onPhotoUploadDone on the UI thread.
 */
package com.caltelor.streetsweeper.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.caltelor.streetsweeper.utils.Base64;
import com.caltelor.streetsweeper.utils.ImageProcessor;
import com.caltelor.streetsweeper.utils.RestClient;
import com.caltelor.streetsweeper.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadPhotoTask extends AsyncTask<String, Void, String> {

    Context context;
    String sFileName;
    String sFinalFileName;
    String sModule;
    String sJobID;
    File photoFile;
    /**
     * Sent as the subid form field.
     */
    String subid;

    private GetPhotoUploadDone mFragmentCallback;

    /**
     * photoFile is the image that is read. sFinalFileName is sent as FileName, and sJobWorkOrderId
     * is sent as subid.
     */
    public UploadPhotoTask(Context context, File photoFile, String sFileName, String sFinalFileName, String sModule,
                           String sJobID, String sJobWorkOrderId, GetPhotoUploadDone fragmentCallback) {
        this.context = context;
        this.sFileName = sFileName;
        this.sFinalFileName = sFinalFileName;
        this.sModule = sModule;
        this.sJobID = sJobID;
        this.mFragmentCallback = fragmentCallback;
        this.photoFile = photoFile;
        this.subid = sJobWorkOrderId;
    }

    public interface GetPhotoUploadDone {
        /**
         * response is null when the image could not be decoded, an IOException occurred, or the
         * reply had no entity.
         */
        void onPhotoUploadDone(String response);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {


        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

        HttpResponse httpResponse;
        // This stays null, not "", when an IOException is caught, the file cannot be decoded or
        // there is no entity.
        String result = null;
        JSONObject obj = new JSONObject();

        try {

            SharedPreferences mcPrefs = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String sWebServicesURL = mcPrefs.getString("member_url_web_services", null);
            // This defaults to "", so an absent key, a stored "" and a stored "null" all leave the
            // web-services URL in use.
            String sPhotoURL = mcPrefs.getString("member_url_photo", "");

            // prefer the dedicated photo URL when one is configured
            if(!"".equals(sPhotoURL) && !"null".equals(sPhotoURL) ) {
                sWebServicesURL = sPhotoURL;
            }


            SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey = prefs.getString("memberKey", null);
            String sEmpCodeUntrimmed = prefs.getString("userCode", null);
            String name = prefs.getString("userName", null);
            // userCode must be stored, because trim() is called on it with no null check. The
            // trimmed value goes into the URL, while the untrimmed one goes into the empcode form
            // field.
            String sEmpCode = sEmpCodeUntrimmed.trim();

            // The query always says type SO and filename image001.jpg; the name the server
            // receives in the form is sFinalFileName.
            String sUploadURL = sWebServicesURL + "hwServices/WSUploadForm.aspx/?memberkey=" + memberKey + "&empcode=" + sEmpCode + "&type=SO&id=" + this.sJobID + "&filename=image001.jpg";

            Bitmap bitmapOrg;
            ByteArrayOutputStream bo = null;
            byte[] bb = null;
            String encodedString = "";

            String photoPath = this.photoFile.getAbsolutePath();

            // decode at a reduced size, then rotate as needed
            bitmapOrg = resizeBitMapImage1(photoPath, 1000, 800);
            // A cancelled capture leaves an empty file, which decodes to null: nothing to send.
            if (bitmapOrg == null) {
                return result;
            }
            Bitmap rotated = ImageProcessor.rotateImage(photoPath, bitmapOrg);

            // write the timestamp onto the image before uploading
            Utils utils = new Utils();

            Bitmap imageWithTimeStamp = utils.timestampItAndSave(rotated);

            bo = new ByteArrayOutputStream();
            // JPEG quality is 90 on the 0 to 100 scale.
            imageWithTimeStamp.compress(Bitmap.CompressFormat.JPEG, 90, bo);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            bb = bo.toByteArray();
            // This Base64 text is sent as image_data and is about a third larger than the JPEG
            // bytes.
            encodedString = Base64.encodeBytes(bb);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("image_data", encodedString));


            // A null or empty module is sent as CM.
            if ("".equals(this.sModule) || this.sModule == null) {
                this.sModule = "CM";
            }

            if ("".equals(this.sJobID) || this.sJobID == null) {
                this.sJobID = "";
            }

            bo.flush();
            bo.close();

            // Recycling frees the stamped bitmap's pixels. It has to follow compress, which has
            // already written the image into bo.
            imageWithTimeStamp.recycle();

            nameValuePairs.add(new BasicNameValuePair("FileName", this.sFinalFileName));
            nameValuePairs.add(new BasicNameValuePair("memberkey", memberKey));
            nameValuePairs.add(new BasicNameValuePair("empcode", sEmpCodeUntrimmed));
            nameValuePairs.add(new BasicNameValuePair("modulecode", this.sModule));
            nameValuePairs.add(new BasicNameValuePair("recid", this.sJobID));
            nameValuePairs.add(new BasicNameValuePair("subid", this.subid));


            HttpPost post = new HttpPost(sUploadURL);
            // UrlEncodedFormEntity percent-escapes the Base64 text, so its + and / characters
            // reach the server encoded.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpResponse = client.execute(post);
            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }

        } catch (IOException e) {

        }

        // null unless a reply entity was read.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        //notify the caller
        if (mFragmentCallback != null) {
            mFragmentCallback.onPhotoUploadDone(result);
        }
    }

    /**
     * Decodes filePath at a size reduced from the image bounds and the targets, and returns null
     * if the file cannot be decoded.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            double sampleSize = 0;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // scale by the dimension that is closer to its target
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                    .abs(options.outWidth - targetWidth);
            // scaleByHeight is true when the height differs from targetHeight at least as much as
            // the width differs from targetWidth. If twice the pixel count is below 1638,
            // sampleSize stays 0, which the decoder treats as full size. Example: 4000x3000
            // against 1000x800 gives differences of 3000 wide and 2200 high, so the width is used.
            // Integer division gives 4000/1000 = 4, which yields a 1000x750 bitmap.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                sampleSize = scaleByHeight ? options.outHeight / targetHeight
                        : options.outWidth / targetWidth;
                // The quotient is rounded down to a power of two: 6 becomes 4 and 3 becomes 2. A
                // quotient of 0 gives log of 0, which is negative infinity, and pow then returns
                // 0.
                sampleSize = (int) Math.pow(2d,
                        Math.floor(Math.log(sampleSize) / Math.log(2d)));
            }

            options.inJustDecodeBounds = false;
            // A 128-byte scratch buffer for the decoder.
            options.inTempStorage = new byte[128];
            // Each decode that throws doubles sampleSize and tries again. decodeFile returning
            // null does not throw, so an unreadable file ends the loop with null.
            while (true) {
                try {

                    options.inSampleSize = (int) sampleSize;

                    bitMapImage = BitmapFactory.decodeFile(filePath, options);

                    break;
                } catch (Exception ex) {
                    sampleSize = sampleSize * 2;
                }
            }
        } catch (Exception ex) {

        }
        // null if decoding failed or an exception escaped the outer try.
        return bitMapImage;
    }

}
