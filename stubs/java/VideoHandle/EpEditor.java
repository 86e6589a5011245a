package VideoHandle;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for EpMedia's video editor (FFmpeg through a native library, which no registry
 * serves). Cutting and joining MP4 files needs no re-encoding, so mp4parser (isoparser) does that
 * work here: a clip keeps the samples from the last key frame at or before its start up to its
 * end, and a merge appends the tracks of its parts one after another. The parts must share their
 * codec settings, as parts cut from one video do; a size given in OutputOption is kept but not
 * applied, since nothing is re-encoded. Each call works on its own thread and reports to the
 * listener from there.
 */
public class EpEditor {

    public static void exec(final EpVideo video, final OutputOption output, final OnEditorListener listener) {
        run(new Work() {
            @Override
            public void writeTo(List<FileDataSourceImpl> sources) throws Exception {
                write(movieOf(video, sources), output);
            }
        }, listener);
    }

    public static void merge(final List<EpVideo> videos, final OutputOption output, final OnEditorListener listener) {
        run(new Work() {
            @Override
            public void writeTo(List<FileDataSourceImpl> sources) throws Exception {
                // Tracks of the same kind (video, sound) are appended in the order of the parts.
                Map<String, List<Track>> tracksByHandler = new LinkedHashMap<>();
                for (EpVideo video : videos) {
                    for (Track track : movieOf(video, sources).getTracks()) {
                        List<Track> tracks = tracksByHandler.get(track.getHandler());
                        if (tracks == null) {
                            tracks = new ArrayList<>();
                            tracksByHandler.put(track.getHandler(), tracks);
                        }
                        tracks.add(track);
                    }
                }
                Movie merged = new Movie();
                for (List<Track> tracks : tracksByHandler.values()) {
                    merged.addTrack(new AppendTrack(tracks.toArray(new Track[0])));
                }
                write(merged, output);
            }
        }, listener);
    }

    private interface Work {
        void writeTo(List<FileDataSourceImpl> sources) throws Exception;
    }

    private static void run(final Work work, final OnEditorListener listener) {
        new Thread() {
            @Override
            public void run() {
                List<FileDataSourceImpl> sources = new ArrayList<>();
                boolean done = false;
                try {
                    work.writeTo(sources);
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    for (FileDataSourceImpl source : sources) {
                        try {
                            source.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // The listener only ever gets onSuccess or onFailure here; EpMedia also calls
                // onProgress while FFmpeg runs.
                if (done) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }.start();
    }

    private static Movie movieOf(EpVideo video, List<FileDataSourceImpl> sources) throws Exception {
        FileDataSourceImpl source = new FileDataSourceImpl(video.getVideoPath());
        sources.add(source);
        Movie movie = MovieCreator.build(source);
        if (!video.isClipped()) {
            return movie;
        }
        double start = video.getClipStart();
        // The end comes from the asked start, before that start moves back to a key frame, so
        // asking 5 s from 12 s with a key frame at 10 s gives 10 to 17 s.
        double end = start + video.getClipDuration();
        // A video track can only begin at a key frame: the clip starts at the last one at or
        // before the asked start, for every track alike.
        for (Track track : movie.getTracks()) {
            long[] syncSamples = track.getSyncSamples();
            if (syncSamples != null && syncSamples.length > 0) {
                double[] times = sampleTimes(track);
                double keyTime = 0;
                for (long sample : syncSamples) {
                    // Sync samples are numbered from 1.
                    if (times[(int) sample - 1] <= start) {
                        keyTime = times[(int) sample - 1];
                    }
                }
                start = keyTime;
                break;
            }
        }
        Movie clipped = new Movie();
        for (Track track : movie.getTracks()) {
            double[] times = sampleTimes(track);
            int from = 0;
            while (from < times.length && times[from] < start) {
                from++;
            }
            int to = from;
            while (to < times.length && times[to] < end) {
                to++;
            }
            if (to > from) {
                clipped.addTrack(new CroppedTrack(track, from, to));
            }
        }
        if (clipped.getTracks().isEmpty()) {
            throw new IllegalArgumentException("nothing between " + start + " s and " + end + " s");
        }
        return clipped;
    }

    /** Start time in seconds of each sample of the track. */
    private static double[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double[] times = new double[durations.length];
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            times[i] = time / timescale;
            time += durations[i];
        }
        return times;
    }

    private static void write(Movie movie, OutputOption output) throws Exception {
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream out = new FileOutputStream(output.getOutPath());
        try {
            container.writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }

    /**
     * Where the result goes, and the picture size the caller asks for.
     */
    public static class OutputOption {
        private final String outPath;
        private int width;
        private int height;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        public String getOutPath() {
            return outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
