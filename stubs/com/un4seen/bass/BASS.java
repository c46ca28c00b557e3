package com.un4seen.bass;

import android.os.SystemClock;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native BASS audio library, written for this project because no registry serves
 * it. It plays no sound: it opens MP3 files through mp3agic to learn their length, keeps each
 * channel's state (stopped, playing, paused, position, volume slides, EQ effects) and lets the
 * position run with Android's SystemClock, so the app's decks, preview, fades, auto-mix, progress
 * and VU meters work as with the real library. Only the members the app calls are here.
 */
public class BASS {
    public static final int BASS_CONFIG_FLOATDSP = 24;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    /** Flag of BASS_StreamCreateFile: free the stream when it has played to its end. */
    public static final int BASS_STREAM_AUTOFREE = 0x40000;

    /** Decoded PCM: 44,100 Hz, 16-bit, stereo. */
    private static final double BYTES_PER_SECOND = 44100 * 4;

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    public static class Utils {
        public static int LOWORD(int value) {
            return value & 0xffff;
        }

        public static int HIWORD(int value) {
            return (value >>> 16) & 0xffff;
        }
    }

    private static class Channel {
        long length;
        boolean autoFree;
        int state = BASS_ACTIVE_STOPPED;
        long position;
        long since;                 // clock at which position was last fixed while playing
        float volume = 1f, slideFrom, slideTo;
        long slideStart, slideTime;
        final Map<Integer, BASS_DX8_PARAMEQ> fx = new HashMap<>();
    }

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static int nextHandle = 1;
    private static float masterVolume = 1f;

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /** The channel with its position brought up to the clock; null when the handle is not live. */
    private static Channel channel(int handle) {
        Channel c = channels.get(handle);
        if (c != null && c.state == BASS_ACTIVE_PLAYING) {
            long t = now();
            c.position = Math.min(c.length, c.position + (long) ((t - c.since) * BYTES_PER_SECOND / 1000) & ~3L);
            c.since = t;
            if (c.position >= c.length) {
                c.state = BASS_ACTIVE_STOPPED;
                if (c.autoFree) {
                    channels.remove(handle);
                    return null;
                }
            }
        }
        return c;
    }

    private static float volume(Channel c) {
        long t = now() - c.slideStart;
        if (t >= c.slideTime) return c.volume;
        return c.slideFrom + (c.slideTo - c.slideFrom) * t / c.slideTime;
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static synchronized boolean BASS_Free() {
        channels.clear();
        return true;
    }

    public static synchronized boolean BASS_SetConfig(int option, int value) {
        return true;
    }

    public static synchronized boolean BASS_SetVolume(float volume) {
        if (volume < 0 || volume > 1) return false;
        masterVolume = volume;
        return true;
    }

    /** Returns a new handle, or 0 when the file is missing or holds no MPEG audio frames. */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        long millis;
        try {
            if (file == null || !new File(file).isFile()) return 0;
            millis = new Mp3File(file).getLengthInMilliseconds();
        } catch (Exception e) {
            return 0;
        }
        Channel c = new Channel();
        c.length = (long) (millis * BYTES_PER_SECOND / 1000) & ~3L;
        c.autoFree = (flags & BASS_STREAM_AUTOFREE) != 0;
        int handle = nextHandle++;
        channels.put(handle, c);
        return handle;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        return channels.remove(handle) != null;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel c = channel(handle);
        if (c == null) return false;
        if (restart) c.position = 0;
        c.state = BASS_ACTIVE_PLAYING;
        c.since = now();
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Channel c = channel(handle);
        if (c == null || c.state != BASS_ACTIVE_PLAYING) return false;
        c.state = BASS_ACTIVE_PAUSED;
        return true;
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        Channel c = channel(handle);
        if (c == null) return false;
        c.state = BASS_ACTIVE_STOPPED;
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Channel c = channel(handle);
        return c == null ? BASS_ACTIVE_STOPPED : c.state;
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Channel c = channel(handle);
        return c == null ? -1 : c.length;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Channel c = channel(handle);
        return c == null ? -1 : c.position;
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel c = channel(handle);
        if (c == null || pos < 0 || pos > c.length) return false;
        c.position = pos & ~3L;
        c.since = now();
        return true;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        return pos / BYTES_PER_SECOND;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        return (long) (pos * BYTES_PER_SECOND) & ~3L;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel c = channel(handle);
        if (c == null || attrib != BASS_ATTRIB_VOL) return false;
        c.volume = value;
        c.slideTime = 0;
        return true;
    }

    /** Moves the volume linearly from its current value to the target over time milliseconds. */
    public static synchronized boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
        Channel c = channel(handle);
        if (c == null || attrib != BASS_ATTRIB_VOL) return false;
        c.slideFrom = volume(c);
        c.slideTo = value;
        c.volume = value;
        c.slideStart = now();
        c.slideTime = Math.max(time, 0);
        return true;
    }

    /** Left peak in the low word, right peak in the high word, 0 to 32768, from the volume. */
    public static synchronized int BASS_ChannelGetLevel(int handle) {
        Channel c = channel(handle);
        if (c == null || c.state != BASS_ACTIVE_PLAYING) return 0;
        int peak = Math.round(32768 * Math.max(0f, Math.min(1f, volume(c))));
        return (peak << 16) | peak;
    }

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        Channel c = channel(handle);
        if (c == null || type != BASS_FX_DX8_PARAMEQ) return 0;
        int fx = nextHandle++;
        c.fx.put(fx, new BASS_DX8_PARAMEQ());
        return fx;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Channel c = channel(handle);
        return c != null && c.fx.remove(fx) != null;
    }

    public static synchronized boolean BASS_FXSetParameters(int fx, Object params) {
        if (!(params instanceof BASS_DX8_PARAMEQ)) return false;
        BASS_DX8_PARAMEQ p = (BASS_DX8_PARAMEQ) params;
        for (Channel c : channels.values()) {
            BASS_DX8_PARAMEQ band = c.fx.get(fx);
            if (band != null) {
                band.fCenter = p.fCenter;
                band.fBandwidth = p.fBandwidth;
                band.fGain = p.fGain;
                return true;
            }
        }
        return false;
    }
}
