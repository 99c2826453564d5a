/*
 * Fetches an ad URL for an AdFragment off the UI thread. doInBackground asks OfferLauncher using
 * the fragment's funnel id, stores any returned URL on the fragment, and on failure publishes a
 * message text for the unavailable view. onPostExecute then has the fragment load that URL or show
 * the message.
 */
package com.welrenex.android.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

final class FragmentLoadTask extends AsyncTask<Void, String, Bundle> {

    final AdFragment fragment;

    FragmentLoadTask(AdFragment f) {
        fragment = f;
    }

    @Override
    protected final Bundle doInBackground(Void... params) {
        Bundle b;

        if (fragment.getActivity() != null) {
            // A detached fragment has no activity to request with, so a failure bundle with status
            // 2 is built instead.
            b = OfferLauncher.requestAdUrl(fragment.funnelId, fragment.getActivity());
        } else {
            b = new Bundle();
            b.putInt("status", 2);
            b.putString("reason", "getActivity() returned null");
        }

        // A bundle without "status" reads as 0 and takes the "not available" path.
        int resultCode = b.getInt("status");

        // 1: an ad can be shown, 3: the feature is disabled
        if (resultCode == 1) {
            if (b.containsKey("url")) {
                // A status 1 without "url" leaves targetUrl unchanged, which is null when no URL
                // argument was given.
                fragment.targetUrl = b.getString("url");
            }
        } else {
            if (resultCode == 3) {
                publishProgress("This feature has\nbeen disabled");
            } else {
                publishProgress("This feature\nis currently\nnot available");
            }
        }

        return b;
    }

    @Override
    protected final void onProgressUpdate(String... values) {
        // Runs on the UI thread. The view may not exist yet.
        if (fragment.unavailableView != null) {
            fragment.unavailableView.setText(values[0]);
        }
    }

    @Override
    protected final void onPostExecute(Bundle result) {
        if (fragment.getActivity() != null) {
            // Skipped when the fragment has detached, since there is then no activity to run the
            // load on.
            fragment.getActivity().runOnUiThread(new PostExecuteRunnable(FragmentLoadTask.this));
        }
    }
}
