/*
 * Copies a PDF asset named by a string resource into internal storage and opens it through a
 * FileProvider content URI. runIntent drives the flow: copy the file, check with
 * isPdfReaderInstalled that some activity resolves, then open it with any PDF viewer or with the
 * Adobe Reader package. A viewer that fails to start falls back to Adobe Reader. If that package
 * is missing, a dialog offers its store page through MarketHelper. An empty resource or a failed
 * copy ends the flow without telling the user.
 */
package com.mivorio.dev272448.app462108;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf31683 {
    /**
     * Closes quietly: null is skipped and close errors are only logged, so a failing close of the
     * input does not stop the output from being closed.
     */
    private void close(Closeable thing) {
        if (thing != null) {
            try {
                thing.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes sure a folder named after the class exists under the files dir, returning true if it
     * was already there or was created. The PDF itself is written to the files dir root.
     */
    private boolean createActivityFolder(Context context) {
        final File folder = new File(context.getFilesDir() + File.separator + "Pdf31683");
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Copies the asset at srcPath to dest in 1 KB chunks, replacing any old file. Any IOException,
     * such as a missing asset, returns false, and dest may then be partial or absent.
     */
    private boolean createProviderFile(final Context context, final String srcPath, final File dest) {
        InputStream in = null;
        OutputStream out = null;
        if (dest.exists()) dest.delete();
        try {
            in = context.getAssets().open(srcPath);
            out = new FileOutputStream(dest);

            final byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * A VIEW intent with the default category and no read-grant flag. It is used for the resolve
     * query and for Adobe Reader.
     */
    private Intent getBasePDFIntent(final Uri uri) {
        final Intent target = new Intent(Intent.ACTION_VIEW);
        target.setType("application/pdf");
        target.addCategory(Intent.CATEGORY_DEFAULT);
        target.setData(uri);
        return target;
    }

    /**
     * Carries both the URI and the PDF MIME type. The read grant lets the receiving app open the
     * FileProvider URI, and setFlags replaces any earlier flags rather than adding to them.
     */
    private Intent getDataAndTypePDFIntent(final Uri uri) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, "application/pdf");
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.addCategory(Intent.CATEGORY_DEFAULT);
        return target;
    }

    /**
     * Returns true when at least one activity resolves. The query uses the base
     * intent, which carries no grant flag.
     */
    boolean isPdfReaderInstalled(final Context context, final Uri uri) {
        // A null context returns false, which sends runIntent down the Adobe path.
        if (context != null) {
            final Intent target = getBasePDFIntent(uri);
            final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(target,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return (list != null && !list.isEmpty());
        }
        return false;
    }

    /**
     * Targets the Adobe Reader package directly. If it is not installed, startActivity throws and
     * a cancelable yes/no dialog offers its store page instead.
     */
    void openUsingAdobe(final Context context, final Uri uri) {
        if (context != null || uri != null) {
            final Intent target = getBasePDFIntent(uri);
            target.setPackage("com.adobe.reader");
            try {
                context.startActivity(target);
            } catch (ActivityNotFoundException error) {
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Store choice: the Amazon scheme with a web fallback, a
                                    // Samsung app link with a PDF search page as fallback, or else
                                    // Play.
                                    if (MarketHelper.isAmazonMarket()) {
                                        MarketHelper.openMarketLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (MarketHelper.isSamsungMarket()) {
                                        final String storeUrl = MarketHelper.getSamsungAppLink("com.adobe.reader");
                                        MarketHelper.openMarketLink(context, storeUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        MarketHelper.openMarketLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                    builder.create().show();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            uri.toString();
        }
    }

    /**
     * Tries any app that handles PDFs, with a read grant. If none can start, it hands over to
     * openUsingAdobe.
     */
    void openUsingGenericViewer(final Context context, final Uri uri) {
        if (context != null || uri != null) {
            final Intent target = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(target);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, uri);
            }
        }
    }

    /**
     * The resource value serves as both the asset path and the file name under filesDir. For
     * example, "guide.pdf" is copied to files/guide.pdf.
     */
    public void runIntent(final Context context) {
        final Resources res = context.getApplicationContext().getResources();
        final String pdfLink = res.getString(R.string.Pdf31683_pdf);

        // An empty resource ends the flow here, and so does a failure to create the class folder.
        if (!pdfLink.equals("") && createActivityFolder(context)) {
            File newPdfFile = new File(context.getFilesDir(), pdfLink);
            if (createProviderFile(context, pdfLink, newPdfFile)) {
                // The authority must match a FileProvider declared for this app, and the file must
                // lie under a path it exposes, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev272448.app462108", newPdfFile);
                // The resolve check picks the route: any resolving activity means the generic
                // viewer, otherwise Adobe Reader is tried directly.
                if (isPdfReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }

}
