/*
 * Static helpers for UI tasks: sending the user to login, asking for record-audio consent,
 * reporting content, and formatting image sizes, chat timestamps, gender and age for display.
 * Login state and the audio-consent flag are read from UserSharedPreferencesUtil. report() leads
 * through an action sheet to reportWithReason(), which sends the request through OthersAPI.report
 * and shows a toast with the outcome. The time and age helpers take epoch seconds rather than
 * milliseconds, and multiply by 1000 themselves.
 */
package com.miveto.speedtopic.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.OthersAPI;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.activitys.NeedLoginDialogActivity;
import com.miveto.speedtopic.ui.widget.ActionSheet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    /** Be called if user need relogin. */
    public static void userNeedRelogin() {
        Context context = MfApplication.getContext();
        Intent intent = new Intent(context, NeedLoginDialogActivity.class);
        // The application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true at once when logged in; otherwise it shows a dialog and returns false without
     * waiting, and the confirm button opens LoginActivity.
     */
    public static boolean checkLogin(final Context context) {
        if (!UserSharedPreferencesUtil.getInstance().isLogined()) {
            //TODO: 字符串资源化
            new AlertDialog.Builder(context)
                    .setMessage("您还未登录哦，请先登录")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Returns true once the stored consent flag is set; until then it shows the consent dialog and
     * returns false right away, so the caller's action does not proceed on this call.
     */
    public static boolean determinateRecordAudioPermission(final Context context) {
        // FIXME: 无法判断用户是否同意授权，导致已授权的情况下弹出AlertDialog提示用户若不授权无法使用
        if(!UserSharedPreferencesUtil.UsageState.getDeterminateRecordAudio()) {
            new AlertDialog.Builder(context)
                    .setMessage("晚安世界需要获取录音权限才能继续此次操作,您同意吗？")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The flag is set on both buttons, so the dialog is shown only until
                            // the user answers it once, whichever choice they make.
                            UserSharedPreferencesUtil.UsageState.setDeterminateRecordAudio(true);

                            // TODO: 跟Android测试用例进行比较
                            int audioSource = MediaRecorder.AudioSource.MIC;
                            // The capture is set to 8000 Hz mono 16-bit PCM, and the buffer is
                            // sized by getMinBufferSize for those settings.
                            int sampleRateInHZ = 8000;
                            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
                            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                            int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHZ, channelConfig,
                                    audioFormat);
                            AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHZ,
                                    channelConfig, audioFormat, bufferSize);
                            try {
                                audioRecord.startRecording();
                            } catch (Exception e) {
                                if (null != e) e.printStackTrace();
                            }
                            // In a separate try so stop and release are still attempted when
                            // startRecording threw; release runs even when stop throws.
                            try {
                                audioRecord.stop();
                            } catch (Exception e) {
                                if (null != e) e.printStackTrace();
                            } finally {
                                audioRecord.release();//释放资源
                            }
                        }
                    })
                    .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining also marks the question as answered, then shows a reminder
                            // that the permission is needed.
                            UserSharedPreferencesUtil.UsageState.setDeterminateRecordAudio(true);
                            new AlertDialog.Builder(context)
                                    .setMessage("请一定要授予录音权限才能正常使用哦")
                                    .setNegativeButton("知道了", null)
                                    .show();
                        }
                    })
                    .show();

            return false;
        }

        return true;
    }

    /**
     * Shows an action sheet of four report reasons and reports the object with the reason the user
     * taps.
     */
    public static void report(final Activity activity, final ReportObject object) {
        final ActionSheet sheetView = new ActionSheet(activity);
        sheetView.setCancelButtonTitle("取消");
        sheetView.addItems(
                OthersAPI.ReportReason.Porno.description(),
                OthersAPI.ReportReason.Advertising.description(),
                OthersAPI.ReportReason.Scams.description(),
                OthersAPI.ReportReason.Other.description()
        );
        sheetView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Positions follow the addItems order above (0 Porno, 1 Advertising, 2 Scams, 3
                // Other), so a change to one list must be matched in the other.
                switch (itemPosition) {
                    case 0:
                        reportWithReason(activity, object, OthersAPI.ReportReason.Porno);
                        break;

                    case 1:
                        reportWithReason(activity, object, OthersAPI.ReportReason.Advertising);
                        break;

                    case 2:
                        reportWithReason(activity, object, OthersAPI.ReportReason.Scams);
                        break;

                    case 3:
                        reportWithReason(activity, object, OthersAPI.ReportReason.Other);
                        break;

                    default:
                        break;
                }
            }
        });
        sheetView.setCancelableOnTouchMenuOutside(true);
        sheetView.showMenu();
    }

    /**
     * Sends the report through OthersAPI.report and shows a success or error toast.
     */
    private static void reportWithReason(final Activity activity, final ReportObject object, OthersAPI.ReportReason reason) {
        ApiRequest.RequestCallBack callBack = new ApiRequest.RequestCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                if (null != activity) {
                    // The toast is posted through runOnUiThread so it is shown on the main thread,
                    // whichever thread the callback runs on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "举报成功，感谢有你", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "出错了", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        OthersAPI.report(object.type, object.targetID, reason, callBack);
    }

    /**
     * Holds what is being reported: a target ID and one of the Type strings.
     */
    public static class ReportObject {
        public static class Type {
            public static final String USER = "user";
            public static final String FEED = "feed";
            public static final String GOODNIGHT = "goodnight";
        }

        public String type;
        public String targetID;

        /**
         * The arguments are in the order (targetID, type), while OthersAPI.report receives type
         * first.
         */
        public ReportObject (String targetID, String type) {
            this.targetID = targetID;
            this.type = type;
        }
    }

    /**
     * Returns a JSON string holding the image's width and height under the AppConfig.MetaData
     * keys.
     */
    public static String metaDataStringOfImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory; if
        // the file cannot be decoded, BitmapFactory sets them to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        JSONObject metaDataInfo =  new JSONObject();
        try {
            metaDataInfo.put(AppConfig.MetaData.imageWidth, originalWidth);
            metaDataInfo.put(AppConfig.MetaData.imageHeight, originalHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metaDataInfo.toString();
    }

    /**
     * Formats a chat-list timestamp given in seconds: "HH:mm" for today, the yesterday string for
     * the previous day, otherwise "yyyy-MM-dd".
     */
    public static String getChatLogTime(Context context, long time) {
        String timeStr;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time *= 1000;
        String logTime = format.format(time);
        String nowStr = format.format(new Date());
        // The indices follow the "yyyy-MM-dd HH:mm:ss" pattern: 0-4 is the year, 5-7 the month,
        // 8-10 the day, and 11-16 gives HH:mm.
        int nYear = Integer.parseInt(nowStr.substring(0, 4));
        int nMonth = Integer.parseInt(nowStr.substring(5, 7));
        int nDay = Integer.parseInt(nowStr.substring(8, 10));
        int lYear = Integer.parseInt(logTime.substring(0, 4));
        int lMonth = Integer.parseInt(logTime.substring(5, 7));
        int lDay = Integer.parseInt(logTime.substring(8, 10));

        if (nYear != lYear) {
            timeStr = logTime.substring(0, 10);
        } else if (nMonth != lMonth | nDay != lDay) {
            // Yesterday is detected only inside the same month. For example, day 15 against day 14
            // gives the yesterday string, but the 1st against the last day of the previous month
            // gives the full date.
            if (nMonth == lMonth && nDay - lDay == 1)
                timeStr = context.getString(R.string.yesterday);
            else
                timeStr = logTime.substring(0, 10);
        } else {
            timeStr = logTime.substring(11, 16);
        }
        return timeStr;
    }

    /**
     * Works like getChatLogTime, but adds the clock time: "yyyy-MM-dd HH:mm" for other days, and
     * yesterday followed by HH:mm for the previous day.
     */
    public static String getChatTime(Context context, long time) {
        String timeStr;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time *= 1000;
        String logTime = format.format(time);
        String nowStr = format.format(new Date());
        int nYear = Integer.parseInt(nowStr.substring(0, 4));
        int nMonth = Integer.parseInt(nowStr.substring(5, 7));
        int nDay = Integer.parseInt(nowStr.substring(8, 10));
        int lYear = Integer.parseInt(logTime.substring(0, 4));
        int lMonth = Integer.parseInt(logTime.substring(5, 7));
        int lDay = Integer.parseInt(logTime.substring(8, 10));

        if (nYear != lYear) {
            timeStr = logTime.substring(0, 16);
        } else if (nMonth != lMonth | nDay != lDay) {
            if (nMonth == lMonth && nDay - lDay == 1)
                timeStr = context.getString(R.string.yesterday) + " " + logTime.substring(11, 16);
            else
                timeStr = logTime.substring(0, 16);
        } else {
            timeStr = logTime.substring(11, 16);
        }
        return timeStr;
    }

    /**
     * Maps 1 to male and 2 to female; any other code gives an empty string.
     */
    public static String genderStr(int gender) {
        String genderStr = "";
        switch (gender) {
            case 1:
                genderStr = "男";
                break;

            case 2:
                genderStr = "女";
                break;
        }
        return genderStr;
    }

    /**
     * Returns the age in whole years as a string, or an empty string when the seconds value is
     * below 1000.
     */
    public static String getAge(long birthdayInSeconds){
        String ageStr = "";
        if(birthdayInSeconds < 1000) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        Calendar born = Calendar.getInstance();

        cal.setTime(new Date(System.currentTimeMillis()));
        born.setTime(new Date(birthdayInSeconds * 1000));

        // Starts from the difference in calendar years, then subtracts one if this year's birthday
        // has not been reached yet.
        int age = cal.get(Calendar.YEAR)
                - born.get(Calendar.YEAR);

        int day = cal.get(Calendar.DAY_OF_YEAR)
                - born.get(Calendar.DAY_OF_YEAR);
        // For example, if the birthday is day 100 of the year and today is day 99, day is -1, so
        // the age drops by one. Because the comparison uses day-of-year, a leap year shifts dates
        // after February by one day.
        if (day < 0) {
            age--;
        }

        ageStr += age;

        return ageStr;
    }
}
