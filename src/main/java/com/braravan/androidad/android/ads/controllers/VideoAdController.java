/*
 * Runs the video ad cycle: onRequestThread polls a receive state, fetches an ad, keeps its video
 * URL in an OutputBuffer and may start a prefetch, and playAd starts AdVideoPlayerActivity with a
 * cached file or the remote URL. The display, end, close and click methods send tracking requests,
 * and the end and close paths finish by moving the loop back to its refresh wait. Handler messages
 * link the parts: 3, 8 and 16 set ERefreshAd, 6 records a downloaded file, and 7, 8, 16 and 20
 * call the ad listener. A map from remote URL to local file is saved in app storage, and loading
 * it deletes video files it does not list.
 */
package com.braravan.androidad.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.braravan.androidad.android.ads.AdCache;
import com.braravan.androidad.android.ads.AdConfig;
import com.braravan.androidad.android.ads.AdInitializer;
import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.AdState;
import com.braravan.androidad.android.ads.AdVideoFinishListener;
import com.braravan.androidad.android.ads.LogUtil;
import com.braravan.androidad.android.ads.TrackSender;
import com.braravan.androidad.android.ads.Utils;
import com.braravan.androidad.android.ads.views.AdVideoPlayerActivity;
import com.braravan.androidad.url.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

public final class VideoAdController extends BaseController {
   /**
    * Lazily filled cache of the map built by getAdStateSwitchMap; null until first use.
    */
   private static int[] adStateOrdinals;
   /**
    * Single shared controller; it keeps the context from the first getOrCreateInstance call.
    */
   private static VideoAdController instance;
   /**
    * Remote video URL to absolute local file path for videos already downloaded; written by
    * saveLocalVideoList and rebuilt by loadLocalVideoList.
    */
   private HashMap localVideoMap = new HashMap();
   /**
    * Package-private so FinishCallback can read it when the delayed finish runs.
    */
   AdVideoFinishListener finishListener;
   /**
    * Caller arguments given to playAd, keyed by the random name sent to the player, and removed
    * again in finishVideo.
    */
   private HashMap pendingArgs = new HashMap();
   /**
    * Seconds to wait in the refresh state: reset to 1 after a video ad is received, set to 30 when
    * message 16 reports a failure.
    */
   private int retryDelay = 1;
   private boolean autoRefresh = false;
   /**
    * Together with the two lists below, holds third-party URLs split from the started, ended and
    * close track strings of the last response; each list is drained from the end by its send
    * method.
    */
   private LinkedList startedTrackUrls = new LinkedList();
   private LinkedList endedTrackUrls = new LinkedList();
   private LinkedList closeTrackUrls = new LinkedList();
   /**
    * Holds the current video URL; once its flag is enabled that video counts as used, so playAd
    * will not play it and the request loop may fetch again.
    */
   private OutputBuffer videoLoader;

   private VideoAdController(Context ctx) {
      super(ctx);
   }

   // Maps AdState ordinals to the cases of the request loop switch
   private static int[] getAdStateSwitchMap() {
      // Builds the map once; any state left unset stays 0 and lands in the default case, as does
      // EIdle's 4, which no case matches. Only EReceiveAd (1) and ERefreshAd (3) do work in the
      // loop.
      int[] cached = adStateOrdinals;
      if(cached != null) {
         return cached;
      } else {
         int[] map = new int[AdState.values().length];

         try {
            map[AdState.EGetImgMaterial.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[AdState.EIdle.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[AdState.EReceiveAd.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[AdState.ERefreshAd.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
            ;
         }

         adStateOrdinals = map;
         return adStateOrdinals;
      }
   }

   // Deletes cached video files that are no longer listed in the local video map
   private void deleteUnusedVideos() {
      File folder = new File(AdConfig.VIDEO_DIR);
      if(folder.exists()) {
         File[] files = folder.listFiles();
         int count = files.length;

         for(int i = 0; i < count; ++i) {
            File file = files[i];
            // Files are compared by absolute path against the map values, so a value stored in any
            // other form does not keep its file.
            if(!this.localVideoMap.containsValue(file.getAbsolutePath())) {
               file.delete();
            }
         }

      }
   }

   /**
    * Writes every map entry as one line, key, then |||, then path; on failure the error is only
    * logged and the streams are still closed in finally, writer first.
    */
   private void saveLocalVideoList() {
      logWriter.writeLog("saveLocalVideoList");
      FileOutputStream os = null;
      OutputStreamWriter writer = null;

      try {
         // MODE_PRIVATE replaces the whole file on each save. A key or path containing a newline or
         // "|||" would not read back as one entry.
         os = this.context.openFileOutput("adchinaVideos.fc", Context.MODE_PRIVATE);
         writer = new OutputStreamWriter(os);

         for(String key : (Set<String>)this.localVideoMap.keySet()) {
            writer.write(key);
            writer.write("|||");
            writer.write((String)this.localVideoMap.get(key));
            writer.write("\n");
         }

         writer.flush();
         return;
      } catch (Exception e) {
         logWriter.writeLog("Exceptions in saveLocalVideoList, err = " + e.toString());
         return;
      } finally {
         try {
            if(writer != null) {
               writer.close();
            }

            if(os != null) {
               os.close();
            }
         } catch (IOException e) {
         }

      }

   }

   private void loadLocalVideoList() {
      logWriter.writeLog("loadLocalVideoList");
      FileInputStream is = null;
      InputStreamReader reader = null;

      try {
         // The char buffer is sized by the file's byte length and filled by one read call. If the
         // file is missing, openFileInput throws before the map is cleared, so existing entries
         // stay.
         char[] buffer = new char[(int)this.context.getFileStreamPath("adchinaVideos.fc").length()];
         is = this.context.openFileInput("adchinaVideos.fc");
         reader = new InputStreamReader(is);
         reader.read(buffer);
         String content = new String(buffer);
         this.localVideoMap.clear();
         // Each line is split at the first |||. A line without it makes indexOf return -1 and
         // substring throw, and the catch ends the loop, keeping only the entries read so far.
         String[] lines = content.split("\n");
         int i = 0;

         for(int count = lines.length; i < count; ++i) {
            String line = lines[i];
            int pos = line.indexOf("|||");
            String key = line.substring(0, pos);
            String val = line.substring(pos + 3);
            File f = new File(val);
            // Entries whose file is gone or timed out by Utils.isCachedFileTimeout are dropped, so
            // deleteUnusedVideos in the finally block then removes any such file still in the
            // video folder.
            if(f.exists() && !Utils.isCachedFileTimeout(f.getName())) {
               this.localVideoMap.put(key, val);
            }
         }
      } catch (Exception e) {
         logWriter.writeLog("Exceptions in loadLocalVideoList 1, err = " + e.toString());
         return;
      } finally {
         try {
            if(reader != null) {
               reader.close();
            }

            if(is != null) {
               is.close();
            }

            // Runs even after a read failure, so every load ends with cleanup; if the map is empty
            // at that point, every file in the video folder is deleted.
            this.deleteUnusedVideos();
         } catch (IOException e) {
            logWriter.writeLog("Exceptions in loadLocalVideoList 2, err = " + e.toString());
         }

      }

   }

   /**
    * Returns null until getOrCreateInstance has run.
    */
   public static VideoAdController getInstance() {
      return instance;
   }

   /**
    * Creates the controller on the first call only; the context of any later call is ignored.
    */
   public static VideoAdController getOrCreateInstance(Context ctx) {
      if(instance == null) {
         instance = new VideoAdController(ctx);
      }

      return instance;
   }

   /**
    * Sends the last started URL, with .time_span. replaced by the current time in ms, removes it,
    * then calls itself from finally until the list is empty; with two URLs the calls see sizes 2,
    * 1 and 0. Each call also sets the receive state to EIdle.
    */
   private void sendVideoStartedThdImpTrack() {
      this.setReceiveState(AdState.EIdle);
      int num = this.startedTrackUrls.size();
      logWriter.writeLog(Utils.concatString("++ onSendVideoStartedThdImpTrack, Size of list is ", num));
      if(num > 0) {
         String errorInfo = "";

         String url;
         try {
            url = ((String)this.startedTrackUrls.get(num - 1)).replace(".time_span.", String.valueOf(System.currentTimeMillis()));
            this.startedTrackUrls.removeLast();
            TrackSender.sendTask(url);
            logWriter.writeLog(Utils.concatString("send VideoStartedThdImpTrack to ", url));
         } catch (Exception e) {
            errorInfo = Utils.concatString("Failed to onSendVideoStartedThdImpTrack, err = ", e.toString());
            logWriter.writeLog(errorInfo);
            Log.e("AdChinaError", errorInfo);
         } finally {
            this.sendVideoStartedThdImpTrack();
         }
      }

      logWriter.writeLog("-- onSendVideoStartedThdImpTrack");
   }

   /**
    * Drains the ended list the same way. Only the innermost call, the one that finds the list
    * empty, sends message 3, which handleMessage turns into ERefreshAd, and enables the loader
    * flag; with an empty list that happens at once.
    */
   private void sendVideoEndedThdImpTrack() {
      this.setReceiveState(AdState.EIdle);
      int num = this.endedTrackUrls.size();
      logWriter.writeLog(Utils.concatString("++ onSendVideoEndedThdImpTrack, Size of list is ", num));
      if(num > 0) {
         String errorInfo = "";

         String url;
         try {
            url = ((String)this.endedTrackUrls.get(num - 1)).replace(".time_span.", String.valueOf(System.currentTimeMillis()));
            this.endedTrackUrls.removeLast();
            TrackSender.sendTask(url);
            logWriter.writeLog(Utils.concatString("send VideoEndedThdImpTrack to ", url));
         } catch (Exception e) {
            errorInfo = Utils.concatString("Failed to onSendVideoEndedThdImpTrack, err = ", e.toString());
            logWriter.writeLog(errorInfo);
            Log.e("AdChinaError", errorInfo);
         } finally {
            this.sendVideoEndedThdImpTrack();
         }
      } else {
         this.sendHandlerMessage(3, "RefreshAd");
      }

      if(num == 0) {
         this.videoLoader.enableFlag();
      }

      logWriter.writeLog("-- onSendVideoEndedThdImpTrack");
   }

   /**
    * Drains the click track list from the end like the other send methods, but changes no state
    * and sends no refresh message.
    */
   private void sendVideoThdClkTrack() {
      int num = trackUrls.size();
      logWriter.writeLog(Utils.concatString("++ onSendVideoThdClkTrack, Size of list is ", num));
      if(num > 0) {
         String errorInfo = "";

         String url;
         try {
            url = ((String)trackUrls.get(num - 1)).replace(".time_span.", String.valueOf(System.currentTimeMillis()));
            trackUrls.removeLast();
            TrackSender.sendTask(url);
            logWriter.writeLog(Utils.concatString("send VideoThdClkTrack to ", url));
         } catch (Exception e) {
            errorInfo = Utils.concatString("Failed to onSendVideoThdClkTrack, err = ", e.toString());
            logWriter.writeLog(errorInfo);
            Log.e("AdChinaError", errorInfo);
         } finally {
            this.sendVideoThdClkTrack();
            logWriter.writeLog("-- onSendVideoThdClkTrack");
         }
      }

   }

   /**
    * Drains the close list; as with the ended list, only the innermost empty call sends message 3
    * and marks the video used.
    */
   private void sendVideoCloseThdClkTrack() {
      int num = this.closeTrackUrls.size();
      logWriter.writeLog(Utils.concatString("++ onSendVideoCloseThdClkTrack, Size of list is ", num));
      if(num > 0) {
         String errorInfo = "";

         String url;
         try {
            url = ((String)this.closeTrackUrls.get(num - 1)).replace(".time_span.", String.valueOf(System.currentTimeMillis()));
            this.closeTrackUrls.removeLast();
            TrackSender.sendTask(url);
            logWriter.writeLog(Utils.concatString("send VideoCloseThdClkTrack to ", url));
         } catch (Exception e) {
            errorInfo = Utils.concatString("Failed to SendVideoCloseThdClkTrack, err = ", e.toString());
            logWriter.writeLog(errorInfo);
            Log.e("AdChinaError", errorInfo);
         } finally {
            this.sendVideoCloseThdClkTrack();
            logWriter.writeLog("-- onSendVideoCloseThdClkTrack");
         }
      } else {
         this.sendHandlerMessage(3, "RefreshAd");
      }

      if(num == 0) {
         this.videoLoader.enableFlag();
      }

   }

   /**
    * Takes out the argument stored for argName, or null if there is none, then, if a finish
    * listener is set, hands a SleepTask and a FinishCallback to AdInitializer.runAsync so the
    * listener gets this context and argument. With no listener the argument is still removed.
    */
   public final void finishVideo(Context ctx, String argName) {
      Object object = null;
      if(this.pendingArgs.containsKey(argName)) {
         object = this.pendingArgs.get(argName);
         this.pendingArgs.remove(argName);
      }

      if(this.finishListener != null) {
         AdInitializer.runAsync(new SleepTask(this), new FinishCallback(this, ctx, object));
      }

   }

   public final void setFinishListener(AdVideoFinishListener listener) {
      this.finishListener = listener;
   }

   @Override
   public final void onRequestThread(InitThread initThread) {
      // Polls every 50 ms until the controller is stopped or initThread reports a stop request.
      while(!this.stopped) {
         if(initThread.stopRequested) {
            return;
         }

         // The receive state picks the case through the ordinal map; states mapped to 0, 2 or 4
         // only reach the 50 ms sleep.
         switch(getAdStateSwitchMap()[this.receiveState.ordinal()]) {
         case 1:
            // Requests only when there is no unused video: no loader yet, its flag enabled, or an
            // empty URL.
            if(this.videoLoader == null || this.videoLoader.isFlag() || this.videoLoader.getBuffer().length() <= 0) {
               logWriter.writeLog("++ onReceiveAd");
               // Set before the request so that after a success the loop idles instead of
               // requesting again; the failure paths move it to ERefreshAd.
               this.setReceiveState(AdState.EIdle);
               InputStream in = null;

               receive: {
                  try {
                     // In debug mode a null query skips the request, and parseAdResponse gets a
                     // null stream.
                     if(AdManager.getDebugMode()) {
                        String requestQuery = this.buildRequestQuery();
                        if(requestQuery != null) {
                           logWriter.writeLog(Utils.concatString("AdserverUrl:", requestQuery));
                           String serverUrl = AdConfig.debugAdServerUrl;
                           this.spaceIdBuffer.toString();
                           in = AdCache.requestAd(serverUrl, requestQuery);
                        } else {
                           in = null;
                        }
                     } else {
                        String requestParams = this.buildRequestParams();
                        logWriter.writeLog(Utils.concatString("AdserverUrl:", requestParams));
                        String serverUrl = UrlUtil.getUrl2();
                        this.spaceIdBuffer.toString();
                        in = AdCache.requestAd(serverUrl, requestParams);
                     }

                     this.parseAdResponse(in);
                     // A non-empty video URL counts as a received ad; an empty one takes the no-ad
                     // path below.
                     if(this.videoUrl.length() > 0) {
                        this.videoLoader = new OutputBuffer(this);
                        this.videoLoader.setBuffer(this.videoUrl);
                        this.loadLocalVideoList();
                        // Prefetches only if the URL has no cached file and
                        // Utils.isWifiOrNotRoaming3G allows it for this context.
                        if(!this.localVideoMap.containsKey(this.videoUrl.toString()) && Utils.isWifiOrNotRoaming3G(this.context)) {
                           (new PrefetchThread(this, this.videoLoader.getBuffer().toString())).start();
                        }

                        this.sendHandlerMessage(20, "ReceivedVideo");
                        Utils.splitTrackUrl(this.clickTrackUrl.toString(), trackUrls);
                        Utils.splitTrackUrl(this.startedTrackUrl.toString(), this.startedTrackUrls);
                        Utils.splitTrackUrl(this.endedTrackUrl.toString(), this.endedTrackUrls);
                        Utils.splitTrackUrl(this.closeTrackUrl.toString(), this.closeTrackUrls);
                        // A success resets the refresh wait to 1 second.
                        this.retryDelay = 1;
                        break receive;
                     }

                     // No video: message 16 reports the failure and sets the wait to 30 s, and the
                     // state moves to the refresh case now.
                     this.sendHandlerMessage(16, "");
                     this.setReceiveState(AdState.ERefreshAd);
                     break receive;
                  } catch (Exception e) {
                     String errorInfo = Utils.concatString("Exceptions in onReceiveAd, err = No ads meet the needs of targeting condition");
                     this.sendHandlerMessage(16, errorInfo);
                     logWriter.writeLog(errorInfo + "=" + e.toString());
                     LogUtil.addLog("onReceiveAd error =" + e.toString());
                     Log.e("AdChinaError", errorInfo);
                     break receive;
                  } finally {
                     AdCache.closeStream(in);
                     logWriter.writeLog("-- onReceiveAd");
                  }
               }
            }
         // Case 1 falls through to here and ends at this break.
         case 2:
         default:
            break;
         case 3:
            // Unless autoRefresh is set, stopRequest is called before the wait. setAutoRefresh
            // calls startRequest again.
            if(!this.autoRefresh) {
               this.stopRequest();
            }

            logWriter.writeLog("++ onRefreshAd");

            try {
               // Waits retryDelay seconds: 1000 ms after a success, 30000 ms once message 16 has
               // set it to 30.
               Thread.sleep(this.retryDelay * 1000);
            } catch (InterruptedException e) {
               ;
            } finally {
               // Set in finally so the next pass requests again even if the sleep is interrupted.
               this.setReceiveState(AdState.EReceiveAd);
            }

            logWriter.writeLog("-- onRefreshAd");
         }

         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
            ;
         }
      }

   }

   public final void playAd(Object arg) {
      String playUrl;
      // A video is playable only if the loader holds a non-empty URL and its flag is not enabled;
      // otherwise the play URL is empty.
      if(this.videoLoader != null && this.videoLoader.getBuffer().length() > 0 && !this.videoLoader.isFlag()) {
         String remoteUrl = this.videoLoader.getBuffer().toString();
         // Prefers the cached file and falls back to the remote URL if the map has no entry or the
         // file has been deleted.
         if(this.localVideoMap.containsKey(remoteUrl)) {
            playUrl = (String)this.localVideoMap.get(remoteUrl);
            if(!(new File(playUrl)).exists()) {
               playUrl = this.videoLoader.getBuffer().toString();
            }
         } else {
            playUrl = this.videoLoader.getBuffer().toString();
         }
      } else {
         playUrl = "";
      }

      // The random name is sent to the player as ArgName, and finishVideo uses it to fetch arg; a
      // null arg is not stored.
      String argName = UUID.randomUUID().toString();
      if(arg != null) {
         this.pendingArgs.put(argName, arg);
      }

      if(playUrl == null || playUrl.length() == 0) {
         // Nothing to play: the finish path runs at once so the listener is still told.
         this.finishVideo(this.context, argName);
      } else {
         this.adError = true;
         this.adReady = true;
         Intent intent = new Intent();
         // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("ADUrl", playUrl);
         intent.putExtra("ArgName", argName);
         intent.setClass(this.context, AdVideoPlayerActivity.class);
         this.context.startActivity(intent);
      }
   }

   public final void setAutoRefresh(boolean autoRefresh) {
      this.autoRefresh = autoRefresh;
      this.startRequest();
   }

   @Override
   protected final void updateAdSpaceId() {
      // Clears the buffer first so the id replaces the previous one instead of being appended to
      // it.
      this.spaceIdBuffer.setLength(0);
      this.spaceIdBuffer.append(AdManager.getVideoAdspaceId());
   }

   /**
    * Reports play through message 7, sends the 207 start track with a timestamp, then in finally
    * drains the started third-party list even if the first send fails.
    */
   public final void onDisplayAd() {
      logWriter.writeLog(Utils.concatString("++ onDisplayAd, mAdModel = ", this.adKind));
      this.sendHandlerMessage(7, "PlayVideo");
      logWriter.writeLog("++ onSendVideoStartedImpTrack");

      String trackUrl;
      try {
         trackUrl = this.redirectUrl.toString();
         String path = "207";
         String params = this.buildMaParams() + "&tm=" + Utils.getNowTime("yyyyMMddHHmmss");
         TrackSender.sendTask(trackUrl, path, params);
         // This second string is built only for the log line.
         trackUrl = Utils.concatString(this.redirectUrl.toString(), "207", ",0,0,0", this.buildMaParams(), "&tm=", Utils.getNowTime("yyyyMMddHHmmss"));
         logWriter.writeLog(Utils.concatString("send VideoStartedImpTrack to ", trackUrl));
      } catch (Exception e) {
         String errorInfo = Utils.concatString("Exceptions in onSendVideoStartedImpTrack, err = ", e.toString());
         logWriter.writeLog(errorInfo);
         Log.e("AdChinaError", errorInfo);
      } finally {
         this.sendVideoStartedThdImpTrack();
         logWriter.writeLog("-- onSendVideoStartedImpTrack");
      }

      logWriter.writeLog("-- onDisplayAd");
   }

   /**
    * Message 8 marks the ad not ready, enables the loader flag so this video is not replayed, and
    * moves the loop to ERefreshAd.
    */
   public final void onFailedToPlay() {
      this.sendHandlerMessage(8, "FailedToPlayVideo");
   }

   /**
    * Message 9 sends the 208 end track and drains the ended list, which ends in a refresh.
    */
   public final void onPlayEnded() {
      this.sendHandlerMessage(9, "VideoPlayEnded");
   }

   @Override
   public final boolean handleMessage(Message msg) {
      // Listener calls are wrapped so an exception from app code is logged and the state changes
      // after them still run.
      switch(msg.what) {
      case 3:
         this.setReceiveState(AdState.ERefreshAd);
         break;
      case 6:
         // msg.obj holds the remote URL, then the local path; the first path stored for a URL is
         // kept, and each new entry rewrites the saved list.
         String[] entry = (String[])msg.obj;
         if(!this.localVideoMap.containsKey(entry[0])) {
            this.localVideoMap.put(entry[0], entry[1]);
            this.saveLocalVideoList();
         }
         break;
      case 7:
         if(this.adListener != null) {
            try {
               this.adListener.onPlayVideoAd();
            } catch (Exception e) {
               logWriter.writeLog(e.toString());
            }
         }
         break;
      case 8:
         if(this.adListener != null) {
            try {
               this.adListener.onFailedToPlayVideoAd();
            } catch (Exception e) {
               logWriter.writeLog(e.toString());
            }
         }

         this.adReady = false;
         this.videoLoader.enableFlag();
         this.setReceiveState(AdState.ERefreshAd);
         break;
      case 9:
         logWriter.writeLog("++ onSendVideoEndedImpTrack");
         String errorInfo = "";

         String url;
         try {
            url = this.redirectUrl.toString();
            String path = "208";
            String paraValue =  this.buildMaParams() +  "&tm=" + Utils.getNowTime("yyyyMMddHHmmss");
            TrackSender.sendTask(url, path, paraValue);
            url = Utils.concatString(this.redirectUrl.toString(), "208", ",0,0,0", this.buildMaParams(), "&tm=", Utils.getNowTime("yyyyMMddHHmmss"));
            logWriter.writeLog(Utils.concatString("send VideoEndedImpTrack to ", url));
         } catch (Exception e) {
            errorInfo = Utils.concatString("Exceptions in onSendVideoEndedImpTrack, err = ", e.toString());
            logWriter.writeLog(errorInfo);
            Log.e("AdChinaError", errorInfo);
         } finally {
            this.sendVideoEndedThdImpTrack();
            logWriter.writeLog("-- onSendVideoEndedImpTrack");
         }
         break;
      case 16:
         if(this.adListener != null) {
            try {
               this.adListener.onFailedToReceiveVideoAd();
            } catch (Exception e) {
               logWriter.writeLog(e.toString());
            }
         }

         // A failure lengthens the next refresh wait to 30 seconds.
         this.retryDelay = 30;
         this.setReceiveState(AdState.ERefreshAd);
         break;
      case 20:
         if(this.adListener != null) {
            try {
               this.adListener.onReceiveVideoAd();
            } catch (Exception e) {
               logWriter.writeLog(e.toString());
            }
         }
      }

      if(msg != null) {
         // Drops queued messages with the same code, so several pending copies are handled once.
         this.handler.removeMessages(msg.what);
      }

      return true;
   }

   @Override
   protected final String getFcValue() {
      return this.readFcFile("adchinaVideoFC.fc");
   }

   @Override
   protected final void resetResponseFields() {
      super.resetResponseFields();
      // Clears the started, ended and close lists so a new response does not add to the old URLs.
      this.startedTrackUrls.clear();
      this.endedTrackUrls.clear();
      this.closeTrackUrls.clear();
   }

   /**
    * Sends the 209 close track, whose params carry no timestamp unlike 207 and 208, then drains
    * the close list, which ends with a refresh and the loader flag enabled.
    */
   public final void onClosedVideo() {
      logWriter.writeLog("++ onClosedVideo");
      logWriter.writeLog("++ onSendVideoCloseClkTrack");
      String errorInfo = "";

      String trackUrl;
      try {
         trackUrl = this.redirectUrl.toString();
         String path = "209";
         String params = buildMaParams();
         TrackSender.sendTask(trackUrl, path, params);
         trackUrl = Utils.concatString(this.redirectUrl.toString(), "209", ",0,0,0", this.buildMaParams());
         logWriter.writeLog(Utils.concatString("send VideoCloseClkTrack to ", trackUrl));
      } catch (Exception e) {
         errorInfo = Utils.concatString("Exceptions in onSendVideoCloseClkTrack, err = ", e.toString());
         logWriter.writeLog(errorInfo);
         Log.e("AdChinaError", errorInfo);
      } finally {
         this.sendVideoCloseThdClkTrack();
         logWriter.writeLog("-- onSendVideoCloseClkTrack");
      }

      logWriter.writeLog("-- onClosedVideo");
   }

   /**
    * Opens the click URL in the browser first, then drains the click track list; the receive state
    * is left as it is.
    */
   public final void onVideoClick() {
      logWriter.writeLog("++ onVideoClick");
      logWriter.writeLog(Utils.concatString("++ open ", this.clickUrl, " with browser"));
      this.openUrlInBrowser(this.clickUrl.toString());
      logWriter.writeLog("-- open browser");
      this.sendVideoThdClkTrack();
      logWriter.writeLog("-- onVideoClick");
   }
}
