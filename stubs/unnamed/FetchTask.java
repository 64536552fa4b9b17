// Stand-in for the ad-reward SDK's config fetch, which no registry serves: it GETs the config
// URL with the site id and test mode as query parameters and logs the answer.
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class FetchTask extends AsyncTask<String, Void, String> {
   private final String testMode;
   private final String siteId;
   private final String liveUrl;

   FetchTask(String testMode, String siteId, String liveUrl) {
      this.testMode = testMode;
      this.siteId = siteId;
      this.liveUrl = liveUrl;
   }

   @Override
   protected String doInBackground(String... urls) {
      String url = Uri.parse(urls[0]).buildUpon()
            .appendQueryParameter("site_id", siteId)
            .appendQueryParameter("test_mode", testMode)
            .build().toString();
      StringBuilder answer = new StringBuilder();
      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
         connection.setConnectTimeout(2000);
         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
         String line;
         while ((line = reader.readLine()) != null) {
            answer.append(line);
         }
         reader.close();
         connection.disconnect();
      } catch (IOException e) {
         Log.e("FetchTask", url, e);
         return null;
      }
      Log.d("FetchTask", url + " (live " + liveUrl + "): " + answer);
      return answer.toString();
   }
}
