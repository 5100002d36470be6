/*
 * Plays audio through the BASS library: a MIDI stream rendered with a soundfont, an optional MP3
 * backing track wrapped in a tempo stream, and the microphone routed into a push stream. The first
 * instance starts BASS once per process, tracked by the static flag, and later instances only
 * restart output. Each loader frees the previous stream, writes the song bytes to a cache file,
 * creates the stream, then calls the apply methods. Those methods read AudioPrefs and
 * SharedPreferences and keep the resulting FX, DSP and stream handles in the fields. releaseAll
 * tears everything down in an order that lets stopMic also stop the capture stream.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.mivotro.android.KTVAppApplication;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;
import com.un4seen.bass.BASS_FX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public final class BassMidiEngine {
	public final Context context;
	public int midiStream=0, mp3Stream=0;
	public int soundFont=0;
	public int recordStream=0, micStream=0;
	/**
	 * Mic effect handles by slot: setCoreFx uses 0 for echo, 1 for reverb and 2 for the parametric
	 * EQ; 0 means no effect attached.
	 */
	public final int[] coreFxHandles = new int[4];
	/**
	 * Indexed by MIDI channel; true entries are sent as drum channels in loadMidi and keep a fixed
	 * value in applyChannelVolumes.
	 */
	public final boolean[] drumChannels = new boolean[128];
	public final int[] channelValues = new int[128];
	public int pitchShift=0;
	public double playbackRate=1;
	public int bankIndex=0;
	/**
	 * One peak-EQ handle per band for the MIDI stream, created lazily by setEqualizer;
	 * mp3EqFxHandles is the same for the MP3 stream.
	 */
	public final int[] eqFxHandles = new int[10];
	public final int[] mp3EqFxHandles = new int[10];
	public int mpxMode = 0;
	public boolean vocalEnabled = true;
	public int tempoDspHandle = 0;
	/**
	 * Direct buffer reused to pass raw event bytes to BASSMIDI; loadMidi replaces it with a larger
	 * one when an event does not fit.
	 */
	public ByteBuffer eventBuffer = ByteBuffer.allocateDirect(4096);
	public final BassMidiCallbacks midiFilterCallback = new BassMidiCallbacks(this);
	public final BassMidiCallbacks dspCallback = new BassMidiCallbacks(this);
	/**
	 * Raw event byte arrays replayed into each newly loaded MIDI stream.
	 */
	public final ArrayList<byte[]> pendingEvents = new ArrayList<>();
	/**
	 * Volatile because it is read outside recordLock, for example in stopMic and startMic.
	 */
	public volatile boolean recording=false;
	public static boolean bassInitialized=false;
	public FileOutputStream recordOutput=null;
	public File recordFile=null;
	public long recordDataBytes=0; // 已写入的 PCM 数据字节数
	public final Object recordLock=new Object();

	public final BassMidiCallbacks recordCallback = new BassMidiCallbacks(this);
/**
 * Saves the context and reads the MPX mode and vocal flag from AudioPrefs. The output
 * configuration and plugin load run only while the static flag is false.
 */
public BassMidiEngine(Context context){
this.context=context;
if(!bassInitialized){
if(!BASS.BASS_Init(-1,48000,0)){
int err=BASS.BASS_ErrorGetCode();
// 14: BASS is already initialized
if(err!=14){Log.e("BassMidiEngine","BASS_Init failed: "+err);}
else{bassInitialized=true;}
}else{bassInitialized=true;}
// Runs even when init failed with a code other than 14, since only the flag decides this branch.
BASS.BASS_PluginLoad("libbassmidi.so",0);
Integer.toHexString(BASS_FX.BASS_FX_GetVersion());
BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER,250);
BASS.BASS_SetConfig(67,1);
BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD,30);
BASS.BASS_SetConfig(24,1);
BASS.BASS_SetConfig(54,0);
BASS.BASS_SetConfig(19,20);
BASS.BASS_SetConfig(27,20);
BASS.BASS_SetConfig(66561,256);
BASS.BASS_SetConfig(66562,1);
BASS.BASS_Start();
}else{
BASS.BASS_Start();
}
// Sets up capture only when no recording device is current, trying the default device (-1) first
// and device 0 as a fallback.
if(BASS.BASS_RecordGetDevice()==-1&&!BASS.BASS_RecordInit(-1)){
BASS.BASS_RecordInit(0);
}
mpxMode=AudioPrefs.getMpxMode(context);
vocalEnabled=AudioPrefs.isVocalEnabled(context);
}
/**
 * Reuses existing band handles and only updates their parameters, so repeated calls do not stack
 * effects; handles and gains need at least 10 entries. A band whose FX cannot be created is logged
 * and skipped, and the others still apply.
 */
public static void setEqualizer(int stream,int[] handles,float[] gains){
if(stream==0)return;
for(int i=0;i<10;i++){
if(handles[i]==0){
// The band index doubles as the FX priority.
handles[i]=BASS.BASS_ChannelSetFX(stream,BASS_FX.BASS_FX_BFX_PEAKEQ,i);
if(handles[i]==0){Log.e("BassMidiEngine", "EQ band " + i + " SetFX failed, code " + BASS.BASS_ErrorGetCode());continue;}}
BASS_FX.BASS_BFX_PEAKEQ p=new BASS_FX.BASS_BFX_PEAKEQ();
p.lBand=i;
p.fBandwidth=1;
p.fQ=0;
p.fCenter=AudioPrefs.EQ_BAND_FREQUENCIES[i];
p.fGain=gains[i];
p.lChannel=-1;
BASS.BASS_FXSetParameters(handles[i],p);
}
}
// 44-byte PCM WAV header: 48000 Hz, mono, 16-bit
public static void writeWavHeader(File file, long dataBytes) throws IOException {
long fileLen = dataBytes + 36;
byte[] header = new byte[44];
header[0] = 'R';header[1] = 'I';header[2] = 'F';header[3] = 'F';
header[4] = (byte)(fileLen & 0xff);
header[5] = (byte)((fileLen >> 8) & 0xff);
header[6] = (byte)((fileLen >> 16) & 0xff);
header[7] = (byte)((fileLen >> 24) & 0xff);
header[8] = 'W';header[9] = 'A';header[10] = 'V';header[11] = 'E';
header[12] = 'f';header[13] = 'm';header[14] = 't';header[15] = ' ';
header[16] = 16;header[17] = 0;header[18] = 0;header[19] = 0;
header[20] = 1;header[21] = 0;
header[22] = 1;header[23] = 0;
header[24] = (byte)(48000 & 0xff);
header[25] = (byte)((48000 >> 8) & 0xff);
header[26] = (byte)((48000 >> 16) & 0xff);
header[27] = (byte)((48000 >> 24) & 0xff);
int byteRate = 48000 * 2;
header[28] = (byte)(byteRate & 0xff);
header[29] = (byte)((byteRate >> 8) & 0xff);
header[30] = (byte)((byteRate >> 16) & 0xff);
header[31] = (byte)((byteRate >> 24) & 0xff);
header[32] = 2;header[33] = 0;header[34] = 16;header[35] = 0;
header[36] = 'd';header[37] = 'a';header[38] = 't';header[39] = 'a';
header[40] = (byte)(dataBytes & 0xff);
header[41] = (byte)((dataBytes >> 8) & 0xff);
header[42] = (byte)((dataBytes >> 16) & 0xff);
header[43] = (byte)((dataBytes >> 24) & 0xff);
try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
raf.seek(0);
raf.write(header);
}
}
/**
 * The MIDI stream gets EQ only when there is no MP3 or the experimental chorus option is on;
 * otherwise its bands are removed so only the MP3 is equalized. setEqualizer returns at once when
 * mp3Stream is 0.
 */
public final void applyEffects(){
float[] eq=AudioPrefs.getEqGains(context);
boolean chorusMp3=AudioPrefs.isExperimentalChorusMp3(context);
if(midiStream!=0) {
if(mp3Stream==0 || chorusMp3){setEqualizer(midiStream,eqFxHandles,eq);}
else if(midiStream!=0) {
for(int h=0;h<eqFxHandles.length;h++){
if(eqFxHandles[h]!=0){
BASS.BASS_ChannelRemoveFX(midiStream,eqFxHandles[h]);
eqFxHandles[h]=0;
}
}
}
}
setEqualizer(mp3Stream,mp3EqFxHandles,eq);
}
/**
 * Maps the same font to bank 0 and bank 128 with preset -1, then applies the list to the MIDI
 * stream and once more with handle 0.
 */
public final void applySoundFont(){
if(soundFont==0||midiStream==0)return;
BASSMIDI.BASS_MIDI_FONT[] fs=new BASSMIDI.BASS_MIDI_FONT[2];
fs[0]=new BASSMIDI.BASS_MIDI_FONT();
fs[0].font=soundFont;fs[0].preset=-1;fs[0].bank=0;
fs[1]=new BASSMIDI.BASS_MIDI_FONT();
fs[1].font=soundFont;fs[1].preset=-1;fs[1].bank=128;
BASSMIDI.BASS_MIDI_StreamSetFonts(midiStream,fs,fs.length);
BASSMIDI.BASS_MIDI_StreamSetFonts(0,fs,fs.length);
}
/**
 * Values default to echo 50, reverb 20, delay 0 and clarity 20; a level of 0 or less removes that
 * effect in setCoreFx.
 */
public final void applyCoreFx() {
if (micStream == 0) return;
int ec=context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("echo_level", 50);
int rv=context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("reverb_level", 20);
int dl=context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("delay_level", 0);
int cl=context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("clarity_level", 20);
String.format("Applying Core FX: Echo=%d, Rev=%d, Del=%d, Clar=%d", ec,rv, dl, cl);
// The delay level is passed as the echo's extra value, not as a separate effect.
setCoreFx(0, BASS.BASS_FX_DX8_ECHO,ec,dl);
setCoreFx(1, BASS.BASS_FX_DX8_REVERB,rv, 0);
setCoreFx(2,BASS.BASS_FX_DX8_PARAMEQ,cl,0);
}
/**
 * Stored volumes are divided by 500 here and multiplied by 5 in setVolume, so a stored 100 becomes
 * 0.2 and then 1.0.
 */
public final void applyLevels() {
float rawVol = AudioPrefs.getMasterVolume(context) / 500.0f;
float mp3Vol = AudioPrefs.getMp3MasterVolume(context) / 500.0f;
setVolume(rawVol,mp3Vol);
// The DSP is attached at most once per MP3 stream; unloadMp3 removes it and resets the handle.
if(mp3Stream!=0&&tempoDspHandle==0){
tempoDspHandle =BASS.BASS_ChannelSetDSP(mp3Stream,dspCallback,null,0);
}
}
public final void applyChannelVolumes() {
if (midiStream != 0) {
for (int channelIdx = 0; channelIdx < 128; channelIdx++) {
// Drum channels stay at 100 and ignore pitchShift.
if (!drumChannels[channelIdx]) {
// Example: a pitchShift of -2 sends 98 to each non-drum channel.
BASSMIDI.BASS_MIDI_StreamEvent(midiStream, channelIdx, 65537, 100+pitchShift);
} else {
BASSMIDI.BASS_MIDI_StreamEvent(midiStream, channelIdx, 65537, 100);
}
}
}
if (mp3Stream!= 0) {
BASS.BASS_ChannelSetAttribute(mp3Stream,BASS_FX.BASS_ATTRIB_TEMPO_PITCH,pitchShift);
}
}
/**
 * Returns true at once if capture is already running. It captures 48000 Hz mono, matching the
 * format that writeWavHeader declares.
 */
public final boolean startRecording() {
if (recordStream != 0) return true;
int device = BASS.BASS_RecordGetDevice();
if (device == -1) {
if (!BASS.BASS_RecordInit(-1)) {
Log.w("BassMidiEngine", "BASS_RecordInit(-1) failed, trying device 0...");
if (!BASS.BASS_RecordInit(0)) {
Log.e("BassMidiEngine", "BASS_RecordInit(0) failed: " + BASS.BASS_ErrorGetCode());
return false;
}}
}
recordStream = BASS.BASS_RecordStart(48000, 1, 0, recordCallback, null);
if (recordStream == 0) {
Log.e("BassMidiEngine", "Failed to start recording device: " + BASS.BASS_ErrorGetCode() + " (check RECORD_AUDIO permission)");
return false;
}
return true;
}
/**
 * d is the MIDI file bytes, m and v the saved drum flags and channel values, pe the saved events,
 * and bi the value sent as event 61 on channel 0.
 */
public final boolean loadMidi(byte[] d,boolean[] m,int[] v,ArrayList<byte[]> pe,int bi){
// unloadMidi deletes current_song.mid, so it runs before the new data is written.
unloadMidi();
File c=new File(KTVAppApplication.instance.getCacheDir(),"current_song.mid");
try(FileOutputStream s=new FileOutputStream(c)){s.write(d);}catch(IOException e){return false;}
String p=c.getAbsolutePath();
bassInitialized=true;
pendingEvents.clear();
// Saved state is used only when all three of m, v and pe are given, and m and v need 128 entries.
// Otherwise channel 9 is the only drum channel.
if(m!=null&&v!=null&& pe !=null){System.arraycopy(m,0, drumChannels,0,128);System.arraycopy(v,0, channelValues,0,128);pendingEvents.addAll(pe);}
else{Arrays.fill(drumChannels,false);drumChannels[9]=true;Arrays.fill(channelValues,0);channelValues[9]=1;pendingEvents.clear();}
String[] channelModes=AudioPrefs.CHANNEL_MODES;
// Falls back to 44100 Hz when no rate is stored.
int sampleRate = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE)
        .getInt("audio_sample_rate", 44100);
int flags=8392960;
midiStream=BASSMIDI.BASS_MIDI_StreamCreateFile(p,0,0,flags,sampleRate);
if(midiStream==0){Log.e("BassMidiEngine","MIDI load failed code: "+BASS.BASS_ErrorGetCode());return false;}
{
BASS.BASS_ChannelSetAttribute(midiStream,73730,128);
}
// Soundfont and EQ go on before events are sent, and the filter callback is installed last, after
// all setup events.
applySoundFont();
applyEffects();
BASSMIDI.BASS_MIDI_StreamEvent(midiStream,0,61,bi);
for(int i=0;i<128;i++)BASSMIDI.BASS_MIDI_StreamEvent(midiStream,i,BASSMIDI.MIDI_EVENT_DRUMS,drumChannels[i]?1:0);
// skip GM/GS/XG system-on and reset SysEx messages
for(byte[]e:pendingEvents)if(!(e.length>=6&&(e[0]&0xFF)==0xF0&&(e[1]&0xFF)==0x7E&&(e[2]&0xFF)==0x7F&&(e[3]&0xFF)==0x09&&(e[4]&0xFF)==0x01)
&&!(e.length>=6&&(e[0]&0xFF)==0xF0&&(e[1]&0xFF)==0x7E&&(e[2]&0xFF)==0x7F&&(e[3]&0xFF)==0x09&&(e[4]&0xFF)==0x03)
&&!(e.length>=9&&(e[0]&0xFF)==0xF0&&(e[1]&0xFF)==0x41&&(e[3]&0xFF)==0x42&&(e[4]&0xFF)==0x12&&(e[5]&0xFF)==0x40&&(e[6]&0xFF)==0x00&&(e[7]&0xFF)==0x7F)
&&!(e.length>=9&&(e[0]&0xFF)==0xF0&&(e[1]&0xFF)==0x43&&(e[3]&0xFF)==0x4C&&(e[4]&0xFF)==0x00&&(e[5]&0xFF)==0x00&&(e[6]&0xFF)==0x7E)){
    // Resets the position and byte order for each event and rewinds so BASSMIDI reads from offset
    // 0.
    if(eventBuffer.capacity()<e.length) eventBuffer=ByteBuffer.allocateDirect(e.length);
    eventBuffer.clear();eventBuffer.order(ByteOrder.nativeOrder());eventBuffer.put(e);eventBuffer.rewind();
    BASSMIDI.BASS_MIDI_StreamEvents(midiStream,65536,eventBuffer,e.length);}
applyChannelVolumes();
BASSMIDI.BASS_MIDI_StreamSetFilter(midiStream,false,midiFilterCallback,null);
return true;
}
/**
 * Opens a float decode stream over the byte range of the file, then wraps it in a tempo stream.
 * BASS_FX_FREESOURCE makes freeing the tempo stream free the source too; if wrapping fails, the
 * source is freed here by hand.
 */
public final boolean loadMp3Stream(long offset, long length, String fallbackPath){
unloadMp3();
int s=BASS.BASS_StreamCreateFile(fallbackPath,offset,length,BASS.BASS_SAMPLE_FLOAT|BASS.BASS_STREAM_DECODE);
if(s==0){Log.e("BassMidiEngine","MP3 direct load failed code: "+BASS.BASS_ErrorGetCode());return false;}
mp3Stream=BASS_FX.BASS_FX_TempoCreate(s,BASS_FX.BASS_FX_FREESOURCE);
if(mp3Stream==0){Log.e("BassMidiEngine","MP3 tempo stream creation failed code: "+BASS.BASS_ErrorGetCode());BASS.BASS_StreamFree(s);return false;}
applyEffects();
applyLevels();
return true;
}
/**
 * Offset 0 and length 0 open the whole cached file.
 */
public final boolean loadMp3(byte[] d){
unloadMp3();
File c=new File(KTVAppApplication.instance.getCacheDir(),"current_song.mp3");
try(FileOutputStream s=new FileOutputStream(c)){s.write(d);}catch(IOException e){return false;}
return loadMp3Stream(0,0,c.getAbsolutePath());
}
public final void loadSoundFont(String p){
if(soundFont!=0)BASSMIDI.BASS_MIDI_FontFree(soundFont);
soundFont = BASSMIDI.BASS_MIDI_FontInit(p, BASSMIDI.BASS_MIDI_FONT_MMAP);
applySoundFont();
}
/**
 * Passing false resumes from the current position instead of restarting.
 */
public final void play(){
if(mp3Stream!=0)BASS.BASS_ChannelPlay(mp3Stream,false);
if(midiStream!=0)BASS.BASS_ChannelPlay(midiStream,false);
}
/**
 * stopRecording runs before stopMic because stopMic stops the capture stream only when recording
 * is false.
 */
public final void releaseAll(){
stopRecording();
unloadMidi();
unloadMp3();
stopMic();
if(soundFont!=0){
BASSMIDI.BASS_MIDI_FontFree(soundFont);
soundFont=0;
}}public final void setReverb(int l) {if (midiStream != 0) {BASS.BASS_ChannelSetAttribute(midiStream, 73746, l == 4 ? 1f : (l == 1 ? 0.3f : (l == 2 ? 0.6f : (l == 3 ? 0.9f : 0.0f))));}}
/**
 * With an MP3 loaded and chorus off, the MIDI stream is muted and its EQ removed; otherwise it
 * gets r*5 and applyEffects adds the EQ back. The MP3 is silenced only when chorus is on and
 * vocals are disabled.
 */
public final void setVolume(float r, float m) {boolean chorusMp3=AudioPrefs.isExperimentalChorusMp3(context);if (midiStream != 0) {float f=((mp3Stream!=0&&!chorusMp3) ? 0.0f : r*5);BASS.BASS_ChannelSetAttribute(midiStream, BASS.BASS_ATTRIB_VOL, f);
if(f<=0){if(midiStream!=0){for(int i=0;i<eqFxHandles.length;i++){if(eqFxHandles[i]!=0){BASS.BASS_ChannelRemoveFX(midiStream,eqFxHandles[i]);eqFxHandles[i]=0;}}}}
else{applyEffects();}
}if(mp3Stream!=0)BASS.BASS_ChannelSetAttribute(mp3Stream,BASS.BASS_ATTRIB_VOL,(!chorusMp3||vocalEnabled)?m*5:0);}
/**
 * The stored mode is folded into 0 to 3, so -1 is saved as 3 and 5 as 1.
 */
public final void setMpxMode(int m) {mpxMode=m;String[] channelModes=AudioPrefs.CHANNEL_MODES;context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE).edit().putInt("mpx_mode",(m%4+4)%4).apply();applyLevels();}
public final void setChorus(int l) {if (midiStream != 0) {BASS.BASS_ChannelSetAttribute(midiStream, 73737,l== 4 ? 1f : (l == 1 ? 0.3f : (l == 2 ? 0.6f : (l == 3 ? 0.9f : 0.0f))));}}
public final void setVocalEnabled(boolean e) {vocalEnabled=e;String[] channelModes=AudioPrefs.CHANNEL_MODES;context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE).edit().putBoolean("vocal_enabled",e).apply();applyLevels();}
/**
 * Does nothing when the mic mode is 0 or the mic is already running. Capture must start first; if
 * the push stream then fails, capture is stopped unless a file recording is still using it.
 */
public final void startMic(){
if(AppUtils.getMicMode(context)==0)return;
if(micStream!=0)return;
if(!startRecording())return;
micStream=BASS.BASS_StreamCreate(48000,1,0,BASS.STREAMPROC_PUSH,null);
if(micStream==0){
Log.e("BassMidiEngine", "Failed to create mic push stream: " + BASS.BASS_ErrorGetCode());
if(!recording){BASS.BASS_ChannelStop(recordStream);recordStream=0;}
return;
}
// Keeps the mic's playback buffer short so the live sound lags less.
BASS.BASS_ChannelSetAttribute(micStream,BASS.BASS_ATTRIB_BUFFER,20f);
applyMicVolume();
applyCoreFx();
BASS.BASS_ChannelPlay(micStream,false);
// The calibration wizard mutes and restores the live sound through this hook.
MicMonitor.onSettingsChanged=this::applyMicVolume;
}
/**
 * The handle is cleared and the hook removed before the stream is freed. The effect handles are
 * zeroed because they went with the freed stream, so the next startMic creates new ones.
 */
public final void stopMic(){
if(recordStream!=0&&!recording){
BASS.BASS_ChannelStop(recordStream);
recordStream=0;
}
if(micStream!=0){
int s=micStream;
micStream=0;
MicMonitor.onSettingsChanged=null;
BASS.BASS_StreamFree(s);
}Arrays.fill(coreFxHandles,0);}
/**
 * Runs under recordLock and clears the flag first; closing the output and rewriting the header
 * both log failures instead of throwing. Recording state is reset even when the header write
 * fails.
 */
public final void stopRecording(){
synchronized(recordLock){
if(!recording)return;
recording=false;
if(recordOutput!=null){
try{
recordOutput.flush();
recordOutput.close();
}catch(Exception e){
Log.e("BassMidiEngine","Error closing recording stream: "+e.getMessage());}
recordOutput=null;}
if(recordFile!=null&&recordFile.exists()){
try{
writeWavHeader(recordFile,recordDataBytes);
recordFile.getAbsolutePath();
}catch(Exception e){
    Log.e("BassMidiEngine","Error writing WAV header: "+e.getMessage(),e);}}
recordFile=null;recordDataBytes=0;
}}
/**
 * EQ bands are removed one by one before the stream is freed, and the cached file is deleted.
 */
public final void unloadMidi(){
if(midiStream!=0){
for(int i=0;i<eqFxHandles.length;i++){if(eqFxHandles[i]!=0){BASS.BASS_ChannelRemoveFX(midiStream,eqFxHandles[i]);eqFxHandles[i]=0;}}
BASS.BASS_StreamFree(midiStream);
midiStream=0;
File c=new File(KTVAppApplication.instance.getCacheDir(),"current_song.mid");if(c.exists())c.delete();
}}
/**
 * EQ handles are only zeroed here, since freeing the stream takes its effects with it.
 */
public final void unloadMp3(){
if(mp3Stream!=0){
if(tempoDspHandle!=0){BASS.BASS_ChannelRemoveDSP(mp3Stream,tempoDspHandle);tempoDspHandle =0;}
Arrays.fill(mp3EqFxHandles,0);
BASS.BASS_StreamFree(mp3Stream);
mp3Stream=0;
File c=new File(KTVAppApplication.instance.getCacheDir(),"current_song.mp3");if(c.exists())c.delete();
}}
public final void applyMicVolume() {
if (micStream == 0) return;
// A stored 100 gives 2.5, and a stored 40 gives 1.0.
float v = (context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("mic_master_volume", 100) / 100f) * 2.5f;
BASS.BASS_ChannelSetAttribute(micStream, BASS.BASS_ATTRIB_VOL, v);
}
/**
 * s is the slot, t the DX8 effect type and l the level, expected to run 0 to 100; ex is extra echo
 * delay. The slot plus 100 is used as the FX priority.
 */
public final void setCoreFx(int s, int t, int l, int ex) {
if (micStream == 0) return;
if (l <= 0) {
if (coreFxHandles[s] != 0) {
BASS.BASS_ChannelRemoveFX(micStream, coreFxHandles[s]);
coreFxHandles[s] = 0;}
return;
}
if (coreFxHandles[s] == 0) {
coreFxHandles[s] = BASS.BASS_ChannelSetFX(micStream, t, s + 100);
}
if (coreFxHandles[s] == 0) {
Log.e("BassMidiEngine", "Failed to set Core FX "+t);
return;
}
if (t == BASS.BASS_FX_DX8_ECHO) {
BASS.BASS_DX8_ECHO e=new BASS.BASS_DX8_ECHO();
// Example at level 50, delay 20: wet/dry 25, feedback 40, both delays 150 + 20*3.5 = 220.
float f=l/ 100f;
e.fWetDryMix = 50f*f;
e.fFeedback =80f*f;
e.fLeftDelay=150f+ex* 3.5f;
e.fRightDelay=150f+ex* 3.5f;
e.lPanDelay =false;
BASS.BASS_FXSetParameters(coreFxHandles[s],e);
} else if (t == BASS.BASS_FX_DX8_REVERB) {
BASS.BASS_DX8_REVERB r = new BASS.BASS_DX8_REVERB();
// Level 20 gives a mix of -50 and a reverb time of 900.
r.fReverbMix =-60f+ l* 0.5f;
r.fReverbTime =500f+ l* 20f;
r.fInGain=0.0f;
r.fHighFreqRTRatio =0.001f;
BASS.BASS_FXSetParameters(coreFxHandles[s], r);
} else if (t== BASS.BASS_FX_DX8_PARAMEQ) {
BASS.BASS_DX8_PARAMEQ q=new BASS.BASS_DX8_PARAMEQ();
q.fCenter =7500f;
q.fBandwidth =15f;
// Boost at a fixed 7500 Hz center; level 20 gives a gain of 1.6.
q.fGain =(l/100f)*8f;
BASS.BASS_FXSetParameters(coreFxHandles[s], q);
}}}
