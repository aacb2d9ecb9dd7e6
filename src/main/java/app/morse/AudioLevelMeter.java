package app.morse;

import android.media.MediaRecorder;

/**
 * Reads the microphone level through MediaRecorder. The recording goes to /dev/null and is
 * discarded.
 */
public class AudioLevelMeter {
    private MediaRecorder recorder = null;

    /**
     * getMaxAmplitude gives the peak since the previous call, so polling yields per-interval
     * peaks. Returns 0 when not started.
     */
    public double getAmplitude(){
        if (recorder != null)
            return  (recorder.getMaxAmplitude());
        else
            return 0;
    }

    public void start(){
        if (recorder==null){
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile("/dev/null");
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * recorder is cleared only after stop and release both succeed.
     */
    public void stop(){
        if (recorder!=null){
            try {
                recorder.stop();
                recorder.release();
                recorder=null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
