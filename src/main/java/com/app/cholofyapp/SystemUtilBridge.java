/*
 * Serves script-side "SDKSystemUtil.*" calls through handleCall, which maps each method name to a
 * helper and returns a string: booleans become "true"/"false" and unknown names become "". The
 * helpers report device and app details, build a hashed device id, copy and delete files under the
 * activity's writable path, extract zips with a check that every entry stays inside the target
 * folder, and fire intents for sharing, launching apps and opening settings. Extracted web
 * resources are tagged by a marker file named "web/V" plus the first 32 characters of the version,
 * and checkWebVersion tests that marker to skip repeat extraction. attach starts a 25-second timer
 * that shows a clear-cache dialog unless reportGameStartDone cancels it first.
 */
package com.app.cholofyapp;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class SystemUtilBridge extends BaseSdkHandler {

    /**
     * Pending not-responding timer, or null when none is scheduled; startTimeoutTimer and
     * cancelTimeoutTimer keep at most one alive.
     */
    private Timer timeoutTimer = null;

    /**
     * Copies until read returns 0 or -1 and leaves both streams open for the caller to close. Any
     * exception returns false and keeps whatever bytes were already written.
     */
    private boolean copyStream(InputStream in, OutputStream out) {
        boolean bSuc = true;
        try {
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            bSuc = false;
        }
        return bSuc;
    }

    /**
     * Mirrors an asset folder into targetDir recursively. A child whose own listing is non-empty
     * is treated as a folder, and any other child is opened as a file. The copy stops at the first
     * failure and leaves earlier copies on disk.
     */
    private boolean copyAssetsDir(String folder, String targetDir)
    {
        AssetManager assetManager = getActivity().getAssetManager();
        try
        {
            String[] files = assetManager.list(folder);
            if (files != null)
            {
                // A missing or empty source folder counts as success with nothing copied.
                if (files.length == 0)
                {
                    return true;
                }
                for (String file : files)
                {
                    String[] subfolder = assetManager.list(folder + "/" + file);
                    if (subfolder != null && subfolder.length > 0)
                    {
                        if (!copyAssetsDir(folder + "/" + file, targetDir + "/" + file))
                        {
                            return false;
                        }
                    }
                    else {
                        InputStream is = assetManager.open(folder + "/" + file);
                        String targetPath = targetDir + "/" + file;
                        File to = new File(targetPath);
                        // Creates missing parent folders so nested target files can be opened.
                        to.getParentFile().mkdirs();
                        FileOutputStream os = new FileOutputStream(to);
                        boolean bcopy = copyStream(is, os);
                        is.close();
                        os.close();
                        if (bcopy == false) {
                            return false;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void copyTextToClipboard(String text)  {
        getActivity().copyToClipboard(text);
    }

    /**
     * Extracts a zip from the app assets into the writable path. It skips all work when the
     * version marker already exists and writes the marker only after every entry is extracted. Any
     * exception returns false, including an entry that points outside the target. This can leave a
     * partial extraction without a marker, so the next call tries again.
     */
    private boolean copyWebResZip(final String zipFile, final String version) {
        try {
            if( checkWebVersion(version) ) {
                // already exist
                return true;
            }
            String truePath = getActivity().getWritablePath();

            ZipInputStream zin = new ZipInputStream( getActivity().getAssets().open(zipFile));
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                String fileName = ze.getName();

                if (ze.isDirectory()) {
                    // 如果是文件夹目录,则在解压缩目录下建立相同的文件夹
                    File dir = new File(truePath + File.separator + fileName.substring(0, fileName.length() - 1));
                    // Compares canonical paths, so entries that use ".." segments or links cannot
                    // land outside truePath.
                    if (!isInsideDir(new File(truePath + File.separator), dir)) {
                        zin.close();
                        throw new IOException("Zip entry outside target directory: " + fileName);
                    }
                    dir.mkdirs();
                } else {
                    /* 新建文件 */
                    File outFile = new File(truePath + File.separator + fileName);
                    if (!isInsideDir(new File(truePath + File.separator), outFile)) {
                        zin.close();
                        throw new IOException("Zip entry outside target directory: " + fileName);
                    }
                    if (outFile.exists() == false) {
                        outFile.getParentFile().mkdirs();
                        outFile.createNewFile();
                    }
                    /* 写文件 */
                    FileOutputStream fout = new FileOutputStream(outFile);
                    int b;

                    byte[] buffer = new byte[1024];
                    while ((b = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, b);
                        fout.flush();
                    }
                    fout.close();
                }
            }
            zin.close();

            // The marker is written last so a failed extraction never looks complete to
            // checkWebVersion.
            this.writeWebVersionMarker( version );
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes files and subfolders depth-first, then the folder itself. A missing path or a plain
     * file is left alone. Individual delete failures are ignored. If listFiles returns null, the
     * loop throws, and deleteDirectory swallows the exception.
     */
    private void deleteRecursively( File currentPathFile ) throws Exception
    {
        if( currentPathFile == null || currentPathFile.exists() == false) {
            return;
        }
        if( currentPathFile.isDirectory() == false ) {
            return;
        }

        File[] files = currentPathFile.listFiles();
        for(File f: files) {
            if( f.isFile()) {
                f.delete();
            } else if( f.isDirectory() ) {
                deleteRecursively( f );
            }
        }
        // A folder can only be removed once it is empty, which is why this runs after the loop.
        currentPathFile.delete();
    }

    /**
     * Swallows every error, so the caller cannot tell whether anything was removed.
     */
    private void deleteDirectory(String filePath) {
        try {
            File currentPathFile = new File(filePath);
            deleteRecursively(currentPathFile);
        } catch (Exception e) {
        }
    }

    /**
     * Removes only regular files; a directory path is ignored.
     */
    private void deleteFile(String filePath) {
        try {
            File currentPathFile = new File(filePath);
            if(!currentPathFile.exists()){
                return;
            }
            if(!currentPathFile.isFile()){
                return;
            }

            currentPathFile.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the entire writable path, web files and version markers included, so later
     * checkWebVersion calls return false.
     */
    private void deleteWritableDirectory() {
        String currentPath = getActivity().getWritablePath();
        deleteDirectory( currentPath );
    }

    private void handleSystemBack() {
        String webBaseUrl = getActivity().getWebBaseUrl();
        getActivity().goBackInWebView(webBaseUrl);
    }

    /**
     * Unlike unZipWebFiles, this does no version check and writes no marker.
     */
    private boolean unZipFile(String srcFile, String destFolder) {
        try {
            unzipTo(new File(srcFile), destFolder);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Appends one digit per Build field to a fixed prefix, each digit being that field's length
     * mod 10. E.g. a BRAND of length 7 adds "7" and a MODEL of length 12 adds "2". The string's
     * hashCode fills the UUID's high 64 bits and the low bits stay zero, so the result depends
     * only on these seven lengths.
     */
    private String buildDeviceUuid() {
        try {
            final String androidId = "3883756"
                            + Build.BOARD.length() % 10
                            + Build.BRAND.length() % 10
                            + Build.DEVICE.length() % 10
                            + Build.HARDWARE.length() % 10
                            + Build.ID.length() % 10
                            + Build.MODEL.length() % 10
                            + Build.PRODUCT.length() % 10;
            UUID deviceUuid = new UUID(androidId.hashCode(), 0L);
            return deviceUuid.toString();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        // "" is returned only if building throws, e.g. when a Build field is null.
        return "";
    }

    // Stub: no SIM information is read.
    private String getSimInfo(Context context) {
        return "";
    }

    // Stub: no IMEI is read.
    private String getImei() {
        return "";
    }

    private String getNetworkOperatorName() {
        return "";
    }

    private boolean canTelephone() {
        return false;
    }

    private String getSimOperatorName() {
        return "";
    }

    /**
     * Reads the JVM-wide proxy properties. The result is true only when a host is set and the port
     * is not -1; a missing port defaults to -1. A non-numeric port makes parseInt throw out
     * through handleCall.
     */
    private boolean isWifiProxy() {
        String ip = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        port = port == null ? "-1" : port;
        int iport = Integer.parseInt(port);
        System.out.println(ip + "~");
        System.out.println("port = " + iport);
        return (!TextUtils.isEmpty(ip)) && (iport != -1);
    }

    private boolean hasVpn() {
        return false;
    }

    private boolean hasSimCard() {
        return false;
    }

    /**
     * Masks each byte to 0–255 and pads it to two hex digits, so 0x0A becomes "0A". The output is
     * uppercase and twice the input length.
     */
    private String toHexString(byte[] b) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            String plainText = Integer.toHexString(0xFF & b[i]);
            if (plainText.length() == 1)
                buffer.append("0");
            buffer.append(plainText);
        }

        return buffer.toString().toUpperCase();
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 text. On failure it returns an empty array, which
     * toHexString turns into "".
     */
    private byte[] sha1Bytes(String text) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            msgDigest.reset();
            msgDigest.update(text.getBytes("UTF-8"));
            return msgDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Folder that holds the version marker files.
     */
    private String getWebDir() {
        String folder = getActivity().getWritablePath();
        return folder + "/web";
    }

    /**
     * Uses the same version gate and marker as copyWebResZip, but reads the zip from a file path
     * and extracts it through unzipTo.
     */
    private boolean unZipWebFiles(String srcFile, String version) {
        try {
            if( checkWebVersion(version) ) {
                // already exist
                return true;
            }

            String destFolder = getActivity().getWritablePath();
            unzipTo( new File(srcFile), destFolder);

            this.writeWebVersionMarker( version );

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A separator is appended to the base before the prefix test so that "/data/app" does not
     * match "/data/app2". The second clause accepts the base directory itself.
     */
    private boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
    }

    /**
     * Extracts every entry of zipFile under descDir, creating descDir and each entry's parent
     * folder as needed. An entry whose path leaves descDir aborts with IOException, and entries
     * extracted before it stay on disk.
     */
    private void unzipTo(File zipFile, String descDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries
                .hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            String zipEntryName = entry.getName();
            InputStream in = zip.getInputStream(entry);
            // 指定解压后的文件夹+当前zip文件的名称
            String outPath = (descDir + "/" + zipEntryName).replaceAll("\\*",
                    "/");
            // Checked before any folder or file is created for the entry.
            if (!isInsideDir(new File(descDir + "/"), new File(outPath))) {
                in.close();
                zip.close();
                throw new IOException("Zip entry outside target directory: " + zipEntryName);
            }
            // 判断路径是否存在,不存在则创建文件路径
            File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
            if (!file.exists()) {
                file.mkdirs();
            }
            // 判断文件全路径是否为文件夹,如果是则不需要解压
            if (new File(outPath).isDirectory()) {
                // A directory entry's name ends in "/", so the parent-creation step above already
                // made it, and no file is written for it.
                in.close();
                continue;
            }

            FileOutputStream out = new FileOutputStream(outPath);
            byte[] buf1 = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf1)) > 0) {
                out.write(buf1, 0, len);
            }
            in.close();
            out.close();
        }
        zip.close();

    }

    /**
     * With an empty package name, extraParam is opened as a URI through ACTION_VIEW. Otherwise the
     * first launcher activity found for the package is started, with extraParam as its data when
     * non-empty. Returns false if the package has no launcher activity or any step throws.
     */
    private boolean callGenericApp(final String packageName, final String extraParam) {
        try {
            if (packageName.equals("")) {
                // 直接调用
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse(extraParam));
                getActivity().startActivity(it);
                return true;
            } else {
                PackageManager manager = getActivity().getPackageManager();
                Intent it =  new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                it.setPackage(packageName);
                List<ResolveInfo> apps = manager.queryIntentActivities(it, 0);
                if(apps.size()>0){
                    ResolveInfo ri = apps.get(0);
                    ActivityInfo ai = ri.activityInfo;
                    it.setComponent(new ComponentName(ai.packageName, ai.name));
                    if( extraParam.length() > 0 ) {
                        it.setData(Uri.parse(extraParam));
                    }
                    getActivity().startActivity(it);
                    return true;
                }
            }
        } catch( Exception e) {
        }
        return false;
    }

    private void changeOrientation(boolean isHorizontal) {
        if (isHorizontal) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Converts milliseconds to seconds for the activity's vibrate, so 500 becomes 0.5.
     */
    private void vibrate( int delay ) {
        float time = delay / 1000.0F;
        getActivity().vibrate(time);
    }

    /**
     * The flag change is posted to the UI thread because window flags must be changed there.
     */
    private void setKeepScreenOn(final boolean isOn) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOn) {
                        // Keep screen on when opened
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        // disable keep screen on
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }catch(Exception ex){
        }
    }

    private boolean shareText(final String shareTitle, String shareText, String shareImgUrl) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            if (shareImgUrl != "" && shareImgUrl.startsWith("http")) {
                Uri imageUri = Uri.parse(shareImgUrl);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
            }
            shareIntent = Intent.createChooser(shareIntent, shareTitle);
            getActivity().startActivity(shareIntent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * "Yes" deletes the cache directory and then ends the process with System.exit(0); "No" only
     * dismisses the dialog.
     */
    private void showNotRespondingDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("Warning")
                .setMessage("The program is not responding, whether to delete the cache and try again？")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击"确认"后的操作
                        deleteDirectory(SAppMain.getInstance().getCachePath());
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击"返回"后的操作,这里不设置没有任何操作
                    }
                });
        AlertDialog dlg = alertBuilder.create();
        dlg.show();
    }

    /**
     * Cancels any earlier timer first so only one task is pending. After 25001 ms the task posts
     * to the main looper, because the dialog must be shown on the UI thread rather than the Timer
     * thread.
     */
    private void startTimeoutTimer() {
        this.cancelTimeoutTimer();

        try {
            TimerTask task = new TimerTask() {
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showNotRespondingDialog();
                        }
                    });
                }
            };
            this.timeoutTimer = new Timer();
            this.timeoutTimer.schedule(task, 25000 + 1);
        }catch(Exception ex){
        }
    }

    /**
     * Timer.cancel drops the pending task and has no effect once that task has already run.
     */
    private void cancelTimeoutTimer() {
        if( this.timeoutTimer != null ) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    private void onGameStartDone() {
        this.cancelTimeoutTimer();
    }

    /**
     * The marker path is web/V plus the first 32 characters of version, and the file's content is
     * that same path. A version shorter than 32 characters makes substring throw, so no marker is
     * written.
     */
    private void writeWebVersionMarker(String version) {
        try {
            String shortVersion = version.substring(0, 32);
            String fileName = this.getWebDir() + "/V" + shortVersion;
            File currentPathFile = new File(fileName);
            currentPathFile.getParentFile().mkdirs();
            FileOutputStream fout = new FileOutputStream(currentPathFile);
            fout.write(fileName.getBytes());
            fout.close();
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same path rule as writeWebVersionMarker; a version shorter than 32 characters
     * returns false.
     */
    private boolean checkWebVersion(String version) {
        try {
            String shortVersion = version.substring(0, 32);
            String fileName = this.getWebDir() + "/V" + shortVersion;
            File currentPathFile = new File(fileName);
            return currentPathFile.exists();
        } catch (Exception e) {
        }
        return false;
    }

    public String getBaseWebVersion() {
        return "";
    }

    public String getBaseVersion() {
        // Each of these reads a fixed manifest meta-data key through the helpers below.
        return  this.getMetaString( "com.app.cholofyapp_baseVer" );
    }

    public String getChannelName()  {
        return this.getMetaString( "com.app.cholofyapp_chan" );
    }

    public int getPackageRid()  {
        return this.getMetaInt( "com.app.cholofyapp_package" );
    }

    /**
     * Reads a string from the application's manifest meta-data. It gives null for an absent key
     * and "" on any exception, e.g. when there is no meta-data bundle.
     */
    public String getMetaString(String metaKey )  {
        try {
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(metaKey);
        }catch (Exception e) {
        }
        return "";
    }
    /**
     * Reads an int the same way; an absent key and a failure both yield 0.
     */
    public int getMetaInt(String metaKey )  {
        try {
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt(metaKey);
        }catch (Exception e) {
        }
        return 0;
    }

    //获取UUID
    public String getUUID(){
        // Passing null adds no extra prefix.
        return getUUIDWithExtra(null);
    }

    //获取UUID
    public String getUUIDWithExtra(String extraId){
        // Joins the optional extra id, SIM info, IMEI and the dashless device UUID with "|", then
        // returns the uppercase hex SHA-1, 40 characters long. SIM and IMEI are empty here, so
        // extraId "abc" hashes "abc|" plus 32 hex digits.
        StringBuilder idString = new StringBuilder();
        if( extraId != null && extraId.length() > 0 ) {
            idString.append(extraId);
            idString.append("|");
        }

        String simNum = getSimInfo(getActivity());
        String imei = getImei();
        String uniqueDeviceId = buildDeviceUuid();
        // Hyphens are stripped, so a 36-character UUID string becomes 32 characters.
        uniqueDeviceId = uniqueDeviceId.replace("-", "");

        if (simNum != null && simNum.length() > 0) {
            idString.append(simNum);
            idString.append("|");
        }
        if (imei != null && imei.length() > 0) {
            idString.append(imei);
            idString.append("|");
        }
        if (uniqueDeviceId != null && uniqueDeviceId.length() > 0) {
            idString.append(uniqueDeviceId);
        }

        if( idString.length() > 0  ) {
            try {
                String value = toHexString(sha1Bytes(idString.toString()));
                if( value!=null && value.length() > 0) {
                    return value;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached only if the id string is empty or hashing yields nothing, and it produces a
        // different value on each call.
        UUID deviceUuid = UUID.randomUUID();
        return deviceUuid.toString().replace("-","");
    }

    public String getGamePackageName() {
        return getActivity().getPackageName();
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSystemModel() {
        return Build.MODEL;
    }

    public String getLanguage() {
        // Returns the default locale's language code, or "" if that throws.
        try {
            return Locale.getDefault().getLanguage();
        }  catch (Throwable e) {
        }
        return "";
    }

    @Override
    public void attach( final SActivityMain context, final SAppMain application ) {
        super.attach( context, application );
        // Starts the not-responding countdown, which script must cancel with reportGameStartDone
        // within 25 seconds.
        this.startTimeoutTimer();
    }

    @Override
    public String handleCall(String method, JSONObject data ) throws Exception {

        // UUID
        if (method.equals("SDKSystemUtil.getUUID")) {
            return this.getUUID();
        } else if(method.equals("SDKSystemUtil.getUUIDNew")) {
            // optString yields "" for a missing extraID, which getUUIDWithExtra treats the same as
            // null.
            return this.getUUIDWithExtra(data.optString("extraID"));
        } else if(method.equals("SDKSystemUtil.reportGameStartDone")) {
            this.onGameStartDone();
            return "true";
        } else if(method.equals("SDKSystemUtil.getSystemVersion")) {
            return this.getSystemVersion();
        } else if(method.equals("SDKSystemUtil.getSystemModel")) {
            return this.getSystemModel();
        } else if(method.equals("SDKSystemUtil.getDeviceBrand")) {
            return this.getDeviceBrand();
        } else if(method.equals("SDKSystemUtil.getMetaValue")) {
            return this.getMetaString(data.optString("Key"));
        } else if(method.equals("SDKSystemUtil.getGamePackageName")) {
            return this.getGamePackageName();
        } else if(method.equals("SDKSystemUtil.getBaseWebVersion")) {
            return this.getBaseWebVersion();
        } else if(method.equals("SDKSystemUtil.getBaseVersion")) {
            return this.getBaseVersion();
        } else if(method.equals("SDKSystemUtil.getChannelName")) {
            return this.getChannelName();
        } else if(method.equals("SDKSystemUtil.getPackageRID")) {
            // The meta int is returned as a decimal string, "0" when missing.
            return Integer.toString( this.getPackageRid() );
        } else if(method.equals("SDKSystemUtil.getLanguage")) {
            return this.getLanguage();
        } else if(method.equals("SDKSystemUtil.hasSimCard")) {
            return hasSimCard() ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.checkVpn")) {
            return hasVpn() ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.getNetworkOperatorName")) {
            return getNetworkOperatorName();
        } else if(method.equals("SDKSystemUtil.isWifiProxy")) {
            return isWifiProxy() ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.getSimOperatorName")) {
            return getSimOperatorName();
        } else if(method.equals("SDKSystemUtil.canTelephone")) {
            return canTelephone() ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.setScreenOn")) {
            // optBoolean defaults to false, so a missing value turns keep-screen-on off.
            this.setKeepScreenOn(data.optBoolean("value") );
            return "true";
        } else if(method.equals("SDKSystemUtil.changeOrientationH")) {
            // A missing value selects portrait.
            this.changeOrientation( data.optBoolean("value") );
            return "true";
        } else if(method.equals("SDKSystemUtil.vibrate")) {
            // A missing delay becomes 0.
            this.vibrate( data.optInt("delay") );
            return "true";
        } else if(method.equals("SDKSystemUtil.checkWebVersion")) {
            return this.checkWebVersion( data.optString("version") ) ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.callGenericApp")) {
            return this.callGenericApp( data.optString("appName"), data.optString("param") ) ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.copyWebResZip")) {
            return this.copyWebResZip( data.optString("zipFile"), data.optString("version") ) ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.copyAssets")) {
            // "src" is an asset folder and "dest" a filesystem path.
            return this.copyAssetsDir( data.optString("src"), data.optString("dest") ) ? "true" : "false" ;
        } else if(method.equals("SDKSystemUtil.unZipWebFiles")) {
            return this.unZipWebFiles( data.optString("zipFile"), data.optString("version") ) ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.doUnZipFile")) {
            return this.unZipFile( data.optString("zipFile"), data.optString("path") ) ? "true" : "false";
        } else if(method.equals("SDKSystemUtil.doDeleteWritableDirectory")) {
            this.deleteWritableDirectory();
            return "true";
        } else if(method.equals("SDKSystemUtil.doDeleteDirectory")) {
            this.deleteDirectory( data.optString("path") );
            return "true";
        } else if(method.equals("SDKSystemUtil.doDeleteFile")) {
            this.deleteFile( data.optString("path") );
            return "true";
        } else if(method.equals("SDKSystemUtil.openApplicationSettingsDialog")) {
            this.openAppSettings( );
            return "true";
        } else if(method.equals("SDKSystemUtil.copyTextToClipboard")) {
            this.copyTextToClipboard(data.optString("text"));
            return "true";
        } else if(method.equals("SDKSystemUtil.doSystemBack")) {
            this.handleSystemBack( );
            return "true";
        } else if(method.equals("SDKSystemUtil.shareNative")) {
            return  this.shareText( data.optString("title"), data.optString("text"), data.optString("webPic") )? "true" : "false";
        } else if(method.equals("SDKSystemUtil.getSDKVersion")) {
            // The SDK level from the application object is returned as a decimal string.
            return String.valueOf( SAppMain.getInstance().getSdkInt() );
        } else if(method.equals("SDKSystemUtil.openSystemURL")) {
            getActivity().openExternalUrl( data.optString("url") );
            return "true";
        }
        return  "";
    }

    /**
     * Opens this app's system details page in a new task; any error is ignored.
     */
    private void openAppSettings () {
        try {
            Intent mIntent = new Intent();
            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            mIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(mIntent);
        }catch (Exception e) {
        }
    }
}
