/*
 * Wraps the BASS audio library for a stream handle that the caller passes on every call: creating
 * and freeing streams, playing, pausing, seeking, reading length and position in seconds, and
 * fading volume. The caller keeps the int handle that StreamCreate returns and hands it to the
 * other methods. The remaining methods turn seconds into display text and back, and convert
 * millisecond timestamps to and from strings.
 */
package de.th.mp3_djfree;

import com.un4seen.bass.BASS;

import java.util.Date;

public class MP3 {
	
	
	/**
	 * Frees the old handle first so that its playback stops, then opens the file from its start
	 * with no length limit. The result is the new handle to keep, since the caller's variable is
	 * not changed. BASS_STREAM_AUTOFREE lets BASS free the new stream by itself once it ends or is
	 * stopped.
	 */
	public int StreamCreate(int stream, String File){
		
		BASS.BASS_StreamFree(stream);
		
		stream = BASS.BASS_StreamCreateFile(File, 0, 0, BASS.BASS_STREAM_AUTOFREE);
		return stream;		
	}
	
	public void StreamFree(int stream){
		
		if(BASS.BASS_ChannelIsActive(stream) == BASS.BASS_ACTIVE_PLAYING)
			BASS.BASS_ChannelStop(stream);
		
		BASS.BASS_StreamFree(stream);
	}
	
	public int GetDuration(int stream){
		// The byte length is converted to seconds and truncated, so 185.9 s gives 185.
		int duration = (int) BASS.BASS_ChannelBytes2Seconds(stream, BASS.BASS_ChannelGetLength(stream, BASS.BASS_POS_BYTE));
		return duration;
	}
	
	public int GetPos(int stream){
		int pos = (int) BASS.BASS_ChannelBytes2Seconds(stream, BASS.BASS_ChannelGetPosition(stream, BASS.BASS_POS_BYTE));
		return pos;
	}
	
	public void SetPos(int stream, int Sekunden){
			
			// The seconds are converted to a byte offset for this stream's format before seeking.
			BASS.BASS_ChannelSetPosition(stream, BASS.BASS_ChannelSeconds2Bytes(stream, Sekunden), BASS.BASS_POS_BYTE);
	}
	
	public void FadeIn(int stream, int Sekunden, float max){
		
		// Volume starts at 0 so that the slide always rises from silence to max over Sekunden*1000
		// milliseconds; the slide runs in the background and the method returns at once.
		setChanVolume(stream, 0);
		BASS.BASS_ChannelSlideAttribute(stream, BASS.BASS_ATTRIB_VOL, max, Sekunden*1000);
		
	}
	
	public void FadeOut(int stream, int Sekunden){
		
		// Slides to silence without stopping; the channel keeps playing at volume 0 until the
		// caller stops it.
		BASS.BASS_ChannelSlideAttribute(stream, BASS.BASS_ATTRIB_VOL, 0, Sekunden*1000);
	}
	
	public void Play(int stream,boolean StreamPos){
		
		BASS.BASS_ChannelPlay(stream, StreamPos);
	}
	
	public void Pause(int stream){
		
		BASS.BASS_ChannelPause(stream);
	}
	
	public void Stop(int stream){
		
		BASS.BASS_ChannelStop(stream);
	}
	
	/**
	 * Only the playing state counts, so paused, stalled or stopped streams give false.
	 */
	public boolean isChanActive(int stream){
		if(BASS.BASS_ChannelIsActive(stream) == BASS.BASS_ACTIVE_PLAYING)
			return true;
		else
			return false;
	}
	
	public void setChanVolume(int stream, float volume){
		
		BASS.BASS_ChannelSetAttribute(stream, BASS.BASS_ATTRIB_VOL, volume);	
	}
	
	/**
	 * Examples: 125 gives "02:05", 754 gives "12:34" and 3900 gives "1:05:00".
	 */
	public String formatSeconds(int timeInSeconds)
	{
	    int hours = timeInSeconds / 3600;
	    
	    int secondsLeft = timeInSeconds - hours * 3600;
	 
	    int minutes = secondsLeft / 60;
	    int seconds = secondsLeft - minutes * 60;
	 
	    String formattedTime = "";
	    if (hours > 0)
	        formattedTime += hours + ":";
	    if (minutes < 10)
	        formattedTime += "0";

	        formattedTime +=  minutes + ":";

	 
	    if (seconds < 10)
	        formattedTime += "0";
	    formattedTime += seconds ;

	    return formattedTime;
	}
	
	/**
	 * Always shows hours, with each part two digits: 3725 gives 01h 02m 05s and 59 gives 00h 00m
	 * 59s.
	 */
	public String formatSeconds2(int timeInSeconds)
	{
	    int hours = timeInSeconds / 3600;
	    
	    int secondsLeft = timeInSeconds - hours * 3600;
	 
	    int minutes = secondsLeft / 60;
	    int seconds = secondsLeft - minutes * 60;
	 
	    String formattedTime = "";
	    if (hours < 10)
	        formattedTime += "0";
	    	formattedTime +=  hours + "h ";

	    if (minutes < 10)
		    formattedTime += "0";
	        formattedTime +=  minutes + "m ";

	 
	    if (seconds < 10)
	        formattedTime += "0";
	    formattedTime += seconds + "s";

	    return formattedTime;
	}
	
	/**
	 * Reads "minutes:seconds", so "3:07" gives 187. Text with no colon throws
	 * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	public int getSecFromString(String s){

		int sec = 0;
		int min = 0;
		
		String sMin = "";
		String sSec = "";
		
		String[] items = s.split(":");
		sMin = items[0];
		sSec = items[1];
		
		min = Integer.parseInt(sMin);
		sec = Integer.parseInt(sSec);
				
		sec = min * 60 + sec; 
		
		return sec;
	}
	
	/**
	 * Milliseconds since the epoch as a decimal string; TimestampToDate turns it back into a Date.
	 */
	public String getCurTimestamp(){
		
		String result = null;
		Long tsLong = new Date().getTime();
		result = tsLong.toString();

		return result;
		
	}
	
	public Date TimestampToDate(String s){
		
		// Throws NumberFormatException if s is not a whole number.
		long Zeitstempellong = Long.parseLong(s);
		Date date = new Date(Zeitstempellong);
		return date;
	}

}
