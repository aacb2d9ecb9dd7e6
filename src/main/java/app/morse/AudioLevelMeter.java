/*
 * Measures microphone loudness with a MediaRecorder that writes to /dev/null, so only its
 * amplitude readings are used. start builds and starts one recorder if none is held. getAmplitude
 * polls it and returns 0 while none is running. stop tears it down, so a later start builds a
 * fresh recorder.
 */
package app.morse;

import android.media.MediaRecorder;

public class AudioLevelMeter {
    private MediaRecorder recorder = null;

    /**
     * getMaxAmplitude reports the peak sampled since its previous call, so each poll covers the
     * interval since the last one.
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
                // Let go of the broken recorder, so a later start tries again.
                if (recorder != null) recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * recorder is released and cleared even when stop fails.
     */
    public void stop(){
        if (recorder!=null){
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder=null;
            }
        }
    }
}
