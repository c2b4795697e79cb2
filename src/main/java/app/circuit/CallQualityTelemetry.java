/*
 * Collects call-audio quality counters and turns them into a TelemetrySnapshot and a 0–5 quality
 * level. Counters are atomics bumped from outside; per-circuit counters live in CircuitStats
 * objects created on first use by circuit(). snapshot() reads everything, derives percentages and
 * adds a CPU figure taken from /proc/self/stat. qualityLevel() builds a fresh snapshot on every
 * call, so it also advances the CPU baseline. The circuit map is guarded by its own monitor, while
 * the CPU baseline fields are plain and updated inside snapshot().
 */
package app.circuit;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kotlinx.coroutines.Job;

public final class CallQualityTelemetry {
   /**
    * Copied into each snapshot as-is; volatile so readers see the latest written value without
    * locking.
    */
   public volatile int jitterBufferMs;
   /**
    * Previous utime+stime tick total and wall time, kept between snapshots so CPU use is computed
    * as a delta; zero means there is no baseline yet.
    */
   public long lastCpuTicks;
   public long lastCpuTimeMillis;
   public Job job;
   public final AtomicLong totalFrames = new AtomicLong(0L);
   public final AtomicLong lateFrames = new AtomicLong(0L);
   public final AtomicLong plcFrames = new AtomicLong(0L);
   public final AtomicLong fecAttempts = new AtomicLong(0L);
   public final AtomicLong fecSuccesses = new AtomicLong(0L);
   public final AtomicLong outOfOrderFrames = new AtomicLong(0L);
   public final AtomicLong audioUnderrunCount = new AtomicLong(0L);
   /**
    * Keyed by circuit index in first-use order; every access goes through synchronized
    * (circuitStats).
    */
   public final LinkedHashMap<Integer, CircuitStats> circuitStats = new LinkedHashMap<>();
   public volatile long lastSampleTime = -1L;
   /** Highest sequence number received so far; -1 before the first. */
   public volatile long highestSeq = -1L;

   /**
    * Returns the stats for a circuit. The first time an index is seen it creates and stores an
    * empty CircuitStats under the map lock, so two threads cannot create two objects for one
    * index.
    */
   public final CircuitStats circuit(int index) {
      Integer key = index;
      LinkedHashMap<Integer, CircuitStats> stats = this.circuitStats;
      synchronized (stats) {
         CircuitStats value = stats.get(key);
         if (value == null) {
            value = new CircuitStats();
            stats.put(key, value);
         }

         return value;
      }
   }

   /**
    * Grades from 5 down to 0 by the first band whose late, PLC and jitter limits all hold. For
    * example, late 3%, PLC 2% and jitter 350 ms fails band 5 on late, passes band 4 and gives 4.
    */
   public final int qualityLevel() {
      TelemetrySnapshot s = this.snapshot();
      int jitter = s.jitterBufferMs;
      double plc = s.plcPercent;
      double late = s.latePercent;
      if (late < 2.0 && plc < 1.0 && jitter < 300) {
         return 5;
      } else if (late < 5.0 && plc < 3.0 && jitter < 400) {
         return 4;
      } else if (late < 10.0 && plc < 5.0 && jitter < 500) {
         return 3;
      } else if (late < 20.0 && plc < 10.0 && jitter < 600) {
         return 2;
      } else {
         // Band 1 checks only late and PLC, so any jitter is accepted there.
         return late < 30.0 && plc < 15.0 ? 1 : 0;
      }
   }

   /**
    * Counts one PLC frame both overall and for the given circuit, creating that circuit's stats if
    * needed.
    */
   public final void recordCooldown(int circuitIndex) {
      this.plcFrames.incrementAndGet();
      this.circuit(circuitIndex).plcFrames.incrementAndGet();
   }

   public final TelemetrySnapshot snapshot() {
      long total = this.totalFrames.get();
      long late = this.lateFrames.get();
      long plc = this.plcFrames.get();
      long fecAttempts = this.fecAttempts.get();
      long fecOk = this.fecSuccesses.get();
      long ooo = this.outOfOrderFrames.get();
      double cpu = 0.0;
      // Each ratio falls back to 0.0 when its denominator is zero, so a fresh instance reports 0%
      // instead of NaN.
      double latePercent = total > 0L ? late * 100.0 / total : 0.0;
      double plcPercent = total > 0L ? plc * 100.0 / total : 0.0;
      double fecPercent = fecAttempts > 0L ? fecOk * 100.0 / fecAttempts : 0.0;
      double oooPercent = total > 0L ? ooo * 100.0 / total : 0.0;

      LinkedHashMap<Integer, CircuitStats> stats = this.circuitStats;
      ArrayList<Map.Entry<Integer, CircuitStats>> entries;
      // Entries are copied under the lock and read afterwards, so counters may move between reads
      // and one snapshot is not an atomic cut.
      synchronized (stats) {
         entries = new ArrayList<>(stats.entrySet());
      }
      ArrayList<CircuitSnapshot2> perCircuit = new ArrayList<>(entries.size());
      for (Map.Entry<Integer, CircuitStats> entry : entries) {
         int index = entry.getKey();
         CircuitStats circuit = entry.getValue();
         long received = circuit.framesReceived.get();
         long circuitLate = circuit.lateFrames.get();
         long sent = circuit.framesSent.get();
         int cooldowns = circuit.cooldownEvents.get();
         long circuitPlc = circuit.plcFrames.get();
         int burstLosses = circuit.burstLossEvents.get();
         long delivered = circuit.framesDelivered.get();
         double missingPercent;
         // The missing share compares sent with delivered: 200 sent and 190 delivered gives 5.0.
         // More delivered than sent would go negative and is clamped to 0.
         if (sent > 0L) {
            missingPercent = (sent - delivered) * 100.0 / sent;
            if (missingPercent < 0.0) {
               missingPercent = 0.0;
            }
         } else {
            missingPercent = 0.0;
         }

         // Per-circuit late and PLC shares use frames received as the denominator, while
         // missingPercent uses frames sent.
         double circuitPlcPercent = received > 0L ? circuitPlc * 100.0 / received : 0.0;
         double circuitLatePercent = received > 0L ? circuitLate * 100.0 / received : 0.0;
         perCircuit.add(new CircuitSnapshot2(index, circuitLatePercent, received, sent, cooldowns, missingPercent, circuitPlcPercent, burstLosses));
      }

      long totalSent = 0L;
      for (int i = 0; i < perCircuit.size(); i++) {
         totalSent += perCircuit.get(i).framesSent;
      }

      // share of all sent frames carried by each circuit, in percent
      ArrayList<Double> distribution = new ArrayList<>(perCircuit.size());
      for (int i = 0; i < perCircuit.size(); i++) {
         CircuitSnapshot2 snapshot = perCircuit.get(i);
         // For example, circuits that sent 300 and 100 frames get 75.0 and 25.0; if nothing was
         // sent, every share is 0.0.
         distribution.add(totalSent > 0L ? snapshot.framesSent * 100.0 / totalSent : 0.0);
      }

      int jitter = this.jitterBufferMs;
      long underruns = this.audioUnderrunCount.get();

      try {
         // Fields are split on single spaces with trailing empties kept; indexes 13 and 14 are the
         // 14th and 15th fields.
         List<String> fields = Arrays.asList(readText(new File("/proc/self/stat")).split(" ", -1));
         // utime and stime of this process, in clock ticks
         String utime = getOrNull(fields, 13);
         if (utime != null) {
            Long utimeTicks = parseLongOrNull(utime);
            if (utimeTicks != null) {
               String stime = getOrNull(fields, 14);
               if (stime != null) {
                  Long stimeTicks = parseLongOrNull(stime);
                  if (stimeTicks != null) {
                     long ticks = utimeTicks + stimeTicks;
                     long now = System.currentTimeMillis();
                     long lastTicks = this.lastCpuTicks;
                     long lastTime = this.lastCpuTimeMillis;
                     this.lastCpuTicks = ticks;
                     this.lastCpuTimeMillis = now;
                     // The first successful read only records a baseline and leaves cpu at 0.0;
                     // usage is computed from the second call on.
                     if (lastTicks > 0L && lastTime > 0L) {
                        long tickDelta = ticks - lastTicks;
                        long elapsed = now - lastTime;
                        if (elapsed > 0L) {
                           // ticks are taken as 100 per second; result is capped at 100% per core
                           double usage = tickDelta * 1000.0 / 100.0 / elapsed * 100.0;
                           // With 50 ticks over 1000 ms the formula gives 50.0. Negative deltas
                           // clamp to 0, and the ceiling is 100 per available processor, e.g. 800
                           // on eight.
                           double max = Runtime.getRuntime().availableProcessors() * 100.0;
                           cpu = Math.min(Math.max(usage, 0.0), max);
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // Any failure here, including a missing file, is logged and leaves cpu at 0.0 without
         // failing the snapshot.
         Log.e("CallQualityTelemetry", "Failed to read CPU usage: " + e.getMessage());
      }

      return new TelemetrySnapshot(total, latePercent, plcPercent, fecPercent, oooPercent, jitter, underruns, cpu, perCircuit, distribution);
   }

   /**
    * Returns null for an out-of-range index instead of throwing.
    */
   private static String getOrNull(List<String> list, int index) {
      return index >= 0 && index < list.size() ? list.get(index) : null;
   }

   /**
    * Parses in base 10 and returns null for text that is not a valid long.
    */
   private static Long parseLongOrNull(String text) {
      try {
         return Long.parseLong(text, 10);
      } catch (NumberFormatException e) {
         return null;
      }
   }

   /**
    * Reads the whole file in 4 KB chunks and decodes it as UTF-8; the stream is closed even when
    * reading fails.
    */
   private static String readText(File file) throws IOException {
      try (FileInputStream in = new FileInputStream(file)) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         int read;
         while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
         }
         return out.toString("UTF-8");
      }
   }
}
