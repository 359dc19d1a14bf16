package com.dorsalix.icarus.feature_conductor_tracker

import kotlin.math.abs
import kotlin.math.sqrt
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfDouble
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * Conductors show up as near-vertical streaks. The detection runs on high-pass residual brightness
 * (brightness minus a wide horizontal blur), not raw thresholded brightness, and the peak bar is set
 * from the noise level of the frame itself, so the thresholds adapt to the scene.
 *
 * Constants are expressed in pixels of a reference frame 5280 px across and scaled to [frameWidth].
 */
class ConductorDetector(private val frameWidth: Int) {

    /** True when the last [assemble] result was completed from the prior rather than fully observed. */
    var lastWasPartial = false
        private set

    /**
     * REF_WIDTH is a Double, so this is a fractional ratio; a 1320 px frame gives 0.25.
     */
    private val scale = frameWidth / REF_WIDTH
    /**
     * The "or 1" forces an odd width so the blur has a centre column. At scale 0.25, 301 * 0.25
     * truncates to 75.
     */
    private val bgKernel = maxOf(31, (301 * scale).toInt() or 1)
    private val smoothW = maxOf(3, (9 * scale).toInt() or 1)
    /**
     * At scale 0.25: minDist 37, clusterTol 87.5, refineHalf 3 from its floor, maxResidual 6.25.
     */
    private val minDist = maxOf(20, (150 * scale).toInt())
    private val clusterTol = maxOf(40.0, 350 * scale)
    private val refineHalf = maxOf(3, (15 * scale).toInt())
    private val maxResidual = maxOf(2.0, 25 * scale)
    /**
     * A 1320 px frame gets a 26.4 px margin on each side.
     */
    private val edgeMargin = frameWidth * EDGE_MARGIN_FRAC

    // Intermediates are allocated once per instance and reused across detect() calls, so this class
    // is meant for single-threaded use.
    private val strip32 by lazy { Mat() }
    private val bg by lazy { Mat() }
    private val resid by lazy { Mat() }
    private val colMean by lazy { Mat() }

    /**
     * Positions of the three conductors, or null if they can't be located.
     *
     * Every band contributes peak observations of where each wire crosses its own midline; the lines
     * are then fitted through those observations.
     *
     * When a full set of three can't be found, a tracked prior (the set located on an earlier call) is
     * used to complete a partial set: two observed wire runs matched to prior members, with the third
     * wire extrapolated from the prior's drift. Such a result sets [lastWasPartial].
     *
     * @param prior The wire set tracked on the previous frame, or null. When non-null and no full
     *   triple passes, two good runs are paired to the prior's nearest members and the third slot is
     *   filled by continuing its track. When null, only a full triple is ever returned.
     */
    fun detect(gray: Mat, prior: Array<Fit>? = null): Array<Fit>? {
        val (h, w) = gray.rows() to gray.cols()
        val obs = ArrayList<Obs>(64)
        for (band in 0 until N_BANDS) {
            // Integer division tiles the rows with no gaps or overlaps, and the last band always
            // ends at h. With h = 100 the bands are 6 or 7 rows tall.
            val r0 = h * band / N_BANDS
            val r1 = h * (band + 1) / N_BANDS
            val strip = gray.rowRange(r0, r1)
            val y = bandProfile(strip)
            // Every observation from a band sits on the band's midline row.
            val yMid = (r0 + r1) / 2.0
            for ((i, prom) in findPeaks(y)) obs.add(Obs(band, yMid, refine(y, i, w), prom))
        }
        return assemble(obs, h, prior)
    }

    /**
     * The grouping stage: per-band peak observations to wire fits, or null if no usable set is
     * present. It needs no frame, only the observations.
     *
     * @param prior The wire set from an earlier detection, used for partial-set pairing; null if none.
     * @param h The frame height (needed for prior-drift extrapolation in bestPair).
     */
    internal fun assemble(
        observations: List<Obs>,
        h: Int,
        prior: Array<Fit>? = null,
    ): Array<Fit>? {
        // Reset first so both a null result and a full triple report false.
        lastWasPartial = false

        val obs = observations.filter { it.x in edgeMargin..(frameWidth - edgeMargin) }
        val sorted = obs.sortedByDescending { it.prom }
        val clusters = mutableListOf<MutableList<Obs>>()
        for (o in sorted) {
            // Distance is measured to the cluster's first member, which is its strongest
            // observation because observations arrive in prominence order. It is not measured to a
            // running centre. A cluster holds at most one observation per band, so a second peak
            // in a band already used goes to another cluster within tolerance or starts a new one.
            val home = clusters.firstOrNull {
                abs(it[0].x - o.x) < clusterTol && it.none { m -> m.band == o.band }
            }
            if (home != null) {
                home.add(o)
            } else clusters.add(mutableListOf(o))
        }
        val candidates = clusters.mapNotNull { c ->
            val bands = c.map { it.band }.toHashSet()
            Candidate.of(c, bands, longestRun(bands))
        }
        // Capping at six limits the search to at most 20 triples and 15 pairs.
        val top = candidates.sortedByDescending { it.prominence }.take(TOP_CANDIDATES)
        // A full observed triple always takes precedence over completing one from the prior.
        bestTriple(top)?.let { return it }
        // No full triple passed. If a tracked prior exists, try to complete a partial set: pair two
        // wire runs via nearest-member matching and fill the third slot from the prior's drift.
        if (prior != null) bestPair(top, prior, h)?.let {
            lastWasPartial = true
            return it
        }
        return null
    }

    /**
     * Partial-set fallback: try pairs of wire candidates, match them to the prior's nearest members,
     * and complete the third slot from the prior's drift. Returns a full 3-element fit array (the
     * missing third is an extrapolation of the prior track, not an observed detection), or null if no
     * pair passes all checks and is consistent with the prior.
     *
     * The matching uses a max-displacement guard (PAIR_MATCH_FRAC of the minimum prior gap), and both
     * observed candidates must pass the same residual gate as the full-triple path, share a common row
     * range, and keep a gap within PAIR_GAP_TOLERANCE of the prior's gap between their members.
     *
     * @param candidates The filtered and prominence-sorted wire candidate list from assemble.
     * @param prior The three-element wire set from the previous frame.
     * @param h The frame height, for evaluating the prior fits at row h/2.
     */
    internal fun bestPair(candidates: List<Candidate>, prior: Array<Fit>, h: Int): Array<Fit>? {
        if (prior.size != 3) return null
        val d = h / 2.0
        val priorXs = DoubleArray(3) { prior[it].at(d) }
        val gap01 = priorXs[1] - priorXs[0]
        val gap12 = priorXs[2] - priorXs[1]
        // The prior must run strictly left to right at mid-frame, or the gaps below would be zero
        // or negative.
        if (gap01 <= 0 || gap12 <= 0) return null
        val minGap = minOf(gap01, gap12)
        val matchBudget = minGap * PAIR_MATCH_FRAC

        for (i in candidates.indices) {
            for (j in i + 1 until candidates.size) {
                val pair = listOf(candidates[i], candidates[j]).sortedBy { medianX(it.observations) }
                val fits = pair.map { linearFit(it.observations) }
                // Residual check for each candidate (same gate as the full-triple path).
                if (pair.indices.any { rmsResidual(pair[it].observations, fits[it]) > residualBudget(pair[it]) }) continue
                // Shared rows check: there must be a common observed row range.
                val rowLo = pair.maxOf { cand -> cand.observations.minOf { it.row } }
                val rowHi = pair.minOf { cand -> cand.observations.maxOf { it.row } }
                if (rowLo >= rowHi) continue
                // Assign each fit to the nearest prior member (at mid-frame).
                val assigned = fits.map { fit ->
                    val px = fit.at(d)
                    // Example: prior at 1000, 1400, 1900 gives gaps 400 and 500, so a fit must
                    // land within 100 px of a member at mid-frame or it is marked -1.
                    priorXs.indices.minByOrNull { abs(priorXs[it] - px) }
                        ?.takeIf { abs(priorXs[it] - px) <= matchBudget } ?: -1
                }
                if (assigned.any { it < 0 }) continue
                // The two candidates must map to distinct prior members, in x-order.
                if (assigned[0] >= assigned[1]) continue
                // Pairing spacing consistency check: the gap between the two fits should be within
                // PAIR_GAP_TOLERANCE of the prior gap between their assigned members.
                val obsGap = fits[1].at(d) - fits[0].at(d)
                val priorPairGap = priorXs[assigned[1]] - priorXs[assigned[0]]
                // When members 0 and 2 are assigned, the prior gap spans both gaps. Example: a
                // prior gap of 400 accepts observed gaps from 320 to 480.
                if (abs(obsGap / priorPairGap - 1.0) > PAIR_GAP_TOLERANCE) continue
                // Find the missing prior slot (the one not assigned to either observed fit).
                val missingIdx = (0..2).first { it !in assigned }
                // Compute the drift (dm, dc) between observed fits and their assigned prior slots,
                // averaged over the two observed wires.
                val dm = (fits[0].m - prior[assigned[0]].m + fits[1].m - prior[assigned[1]].m) / 2.0
                // dc is the mean shift at mid-frame. The extrapolated line passes through the
                // missing member's prior x plus dc at row d, with slope prior m plus dm, and c is
                // solved from x = m*d + c. Example: prior x 1900, dc 10, new slope 0.02, d 540
                // gives c = 1910 − 10.8 = 1899.2.
                val dc = (fits[0].at(d) - priorXs[assigned[0]] + fits[1].at(d) - priorXs[assigned[1]]) / 2.0
                val extrapolated = Fit(m = prior[missingIdx].m + dm,
                                       c = priorXs[missingIdx] + dc - d * (prior[missingIdx].m + dm))
                // Build the full 3-element fit array in x-order.
                val fullFits = Array(3) { k ->
                    when {
                        k == assigned[0] -> fits[0]
                        k == assigned[1] -> fits[1]
                        else -> extrapolated
                    }
                }
                // The first passing pair wins. Pairs are tried with the more prominent candidate
                // as the outer index, which is not always the pair with the highest combined
                // prominence.
                return fullFits
            }
        }
        return null
    }

    /** A cluster of peak observations together with the run of bands it covers. */
    data class Candidate(val observations: List<Obs>, val run: IntRange) {
        val length: Int get() = run.last - run.first + 1
        val prominence: Double get() = observations.sumOf { it.prom }
        /**
         * With 16 bands, a run of 8 or more is full height. MIN_RUN_FRAC then admits partial runs
         * of 5 to 7 bands.
         */
        val isFullHeight: Boolean get() = length >= N_BANDS * MIN_RUN_FULL_FRAC

        /** A wire cut off at the frame's top/bottom edge is a wire whose other end leaves the
         * recorded frame. */
        val touchesTop: Boolean get() = run.first == 0
        val touchesBottom: Boolean get() = run.last == N_BANDS - 1

        companion object {

            /**
             * A candidate qualifies as a wire only as a full-height streak, or as a partial streak long
             * enough to be real with its run terminating at a frame edge and at least
             * [MIN_SHORT_RUN_FILL] of the run's bands observed. This lets a wire leaving the frame at an
             * edge register before it reaches full height, while keeping loose noise specks out.
             */
            fun of(observations: List<Obs>, bands: Set<Int>, run: IntRange?): Candidate? {
                val run = run ?: return null
                val cand = Candidate(observations, run)
                if (cand.isFullHeight) return cand
                if (cand.length < N_BANDS * MIN_RUN_FRAC) return null
                if (!cand.touchesTop && !cand.touchesBottom) return null
                // Only bands inside the run count toward the fill, though observations outside it
                // stay in the candidate and still enter its fit. Length 5 needs 4 filled bands, 6
                // needs 5, 7 needs 6.
                val filled = bands.count { it in run }
                if (filled < cand.length * MIN_SHORT_RUN_FILL) return null
                return cand
            }
        }
    }

    /** The longest near-contiguous run of bands this wire shows up on, starting from each observed
     * band and allowing up to [MAX_MISSING_BANDS] missed bands in total along the run. */
    internal fun longestRun(bands: Set<Int>): IntRange? {
        var best: IntRange? = null
        for (b0 in bands) {
            var end = b0
            var misses = 0
            var b = b0 + 1
            while (b < N_BANDS) {
                if (b in bands) {
                    end = b
                } else if (++misses > MAX_MISSING_BANDS) break
                b++
            }
            // Only a strictly longer run replaces the best, so on equal lengths the one found
            // first in the set's iteration order wins. An empty set returns null.
            if (best == null || end - b0 > best.last - best.first) best = b0..end
        }
        return best
    }

    /** The number of bands covered by [longestRun], or 0 when there is none. */
    internal fun longestBandRun(bands: Set<Int>): Int {
        val run = longestRun(bands) ?: return 0
        return run.last - run.first + 1
    }

    /**
     * The three candidates whose fits form one consistent triple, or null. Triples are tried in order
     * of combined prominence, and the first whose fit residuals and position gaps both hold wins.
     */
    private fun bestTriple(candidates: List<Candidate>): Array<Fit>? {
        val triples = buildList {
            for (i in candidates.indices)
                for (j in i + 1 until candidates.size)
                    for (k in j + 1 until candidates.size)
                        add(listOf(candidates[i], candidates[j], candidates[k]))
        }
        for (triple in triples.sortedByDescending { t -> t.sumOf { it.prominence } }) {
            val trio = triple.sortedBy { medianX(it.observations) }
            // A triple containing any partial run is only accepted when all its runs touch the same
            // frame edge; three full-height runs are exempt.
            if (trio.any { !it.isFullHeight } && !shareAnEdge(trio)) continue
            val clusters = trio.map { it.observations }
            val fits = Array(3) { linearFit(clusters[it]) }
            // A wire shorter than full height is judged against a tighter fit budget.
            val residualBudget = trio.map { residualBudget(it) }
            if (isPlausibleTriple(fits, clusters, residualBudget)) return fits
        }
        return null
    }

    // True when every run touches the top edge, or every run touches the bottom edge.
    private fun shareAnEdge(trio: List<Candidate>): Boolean =
        (trio.all { it.touchesTop } || trio.all { it.touchesBottom })

    /**
     * How far off the fitted line a streak may run and still be believed a wire. The tolerance grows
     * linearly with run length, from half of [maxResidual] at the shortest accepted run to the full
     * [maxResidual] at full height.
     */
    private fun residualBudget(cand: Candidate): Double {
        // Example: the shortest run of 5 gives frac (5 − 4.8) / (8 − 4.8) = 0.0625, about 0.53 of
        // maxResidual. Runs of 8 bands or more get the full amount.
        val frac = ((cand.length - N_BANDS * MIN_RUN_FRAC) /
            (N_BANDS * MIN_RUN_FULL_FRAC - N_BANDS * MIN_RUN_FRAC)).coerceIn(0.0, 1.0)
        return maxResidual * (0.5 + 0.5 * frac)
    }

    /**
     * The geometric test: every wire must sit near its fit line, and the fit lines must stay in
     * x-order with the nearer and farther gaps between neighbours not too unequal.
     *
     * [residualTolerances] gives each cluster's own allowed residual. It defaults to the full
     * [maxResidual] for every cluster; the grouping stage relaxes it per run length.
     */
    internal fun isPlausibleTriple(
        fits: Array<Fit>,
        clusters: List<List<Obs>>,
        residualTolerances: List<Double> = List(fits.size) { maxResidual },
    ): Boolean {
        for (i in fits.indices) {
            if (rmsResidual(clusters[i], fits[i]) > residualTolerances[i]) return false
        }

        // The spacing is checked at the bounds of the rows that all wires span.
        val lo = clusters.maxOf { c -> c.minOf { it.row } }
        val hi = clusters.minOf { c -> c.maxOf { it.row } }
        if (lo >= hi) return false
        for (yq in doubleArrayOf(lo, hi)) {
            val g0 = fits[1].at(yq) - fits[0].at(yq)
            val g1 = fits[2].at(yq) - fits[1].at(yq)
            if (g0 <= 0 || g1 <= 0) return false
            // Example: gaps 300 and 700 give 0.43 and pass, while 250 and 700 give 0.36 and fail.
            if (minOf(g0, g1) / maxOf(g0, g1) < MIN_GAP_RATIO) return false
        }
        return true
    }

    private fun rmsResidual(cluster: List<Obs>, fit: Fit): Double {
        if (cluster.isEmpty()) return 0.0
        var sum = 0.0
        for (o in cluster) { val d = o.x - fit.at(o.row); sum += d * d }
        return sqrt(sum / cluster.size)
    }

    /** The smoothed per-band residual profiles for a gray frame, with no peak finding, clustering, or
     * fitting applied. */
    internal fun bandProfiles(gray: Mat): List<DoubleArray> {
        val h = gray.rows()
        return (0 until N_BANDS).map { band -> bandProfile(gray.rowRange(h * band / N_BANDS, (band + 1) * h / N_BANDS)) }
    }

    /** The distance within which weaker peaks are suppressed in [findPeaks]. */
    internal val peakSuppressionDistance: Int
        get() = minDist

    /**
     * How much a streak must stand above its surroundings to count as a peak, absolutely and against
     * the frame's noise level. Exposed so callers can judge streaks by the same bar [findPeaks] uses.
     */
    internal fun promThreshold(y: DoubleArray): Double =
        maxOf(MIN_PROMINENCE, noiseLevel(y) * MIN_PROMINENCE_SNR)

    /**
     * Writes the residual image the detector analyses — the blur-subtract and threshold, stretched by
     * mean plus eight standard deviations — into [out], 8-bit, same size as [gray]. Reuses the
     * detector's own [bgKernel] so it matches what the pipeline sees.
     */
    internal fun residualView(gray: Mat, out: Mat) {
        // Local Mats keep this from overwriting the shared intermediates, and the finally releases
        // them even if a call throws.
        val f = Mat(); val blurred = Mat(); val resid = Mat()
        try {
            gray.convertTo(f, CvType.CV_32F)
            Imgproc.blur(f, blurred, Size(bgKernel.toDouble(), 1.0))
            Core.subtract(f, blurred, resid)
            // With threshold 0, TOZERO keeps only pixels brighter than their horizontal
            // surroundings, so dark streaks never form peaks.
            Imgproc.threshold(resid, resid, 0.0, 0.0, Imgproc.THRESH_TOZERO)
            val mean = MatOfDouble(); val sd = MatOfDouble()
            Core.meanStdDev(resid, mean, sd)
            val top = mean.toArray().firstOrNull() ?: 0.0
            val sigma = sd.toArray().firstOrNull() ?: 1.0
            // The floor of 1.0 avoids dividing by zero on a blank residual. Values above mean plus
            // eight σ saturate at 255.
            resid.convertTo(out, CvType.CV_8U, 255.0 / maxOf(1.0, top + 8.0 * sigma))
        } finally {
            f.release(); blurred.release(); resid.release()
        }
    }

    /** The shared residual computation: blur-subtract, threshold to non-negative, then the per-column
     * mean collapses the strip to one value per column, which is box-smoothed. */
    private fun bandProfile(strip: Mat): DoubleArray {
        // strip is a view into gray; converting into strip32 leaves the caller's frame untouched.
        strip.convertTo(strip32, CvType.CV_32F)
        // Size is (width, height), so this blurs along each row only. The background comes from
        // neighbouring columns, which a vertical streak barely affects.
        Imgproc.blur(strip32, bg, Size(bgKernel.toDouble(), 1.0))
        Core.subtract(strip32, bg, resid)
        Imgproc.threshold(resid, resid, 0.0, 0.0, Imgproc.THRESH_TOZERO)
        // Dimension 0 collapses rows into one mean per column, so the profile length equals the
        // frame width that refine uses as its bound.
        Core.reduce(resid, colMean, 0, Core.REDUCE_AVG)
        val out = DoubleArray(colMean.cols())
        FloatArray(colMean.cols()).also { colMean.get(0, 0, it) }.forEachIndexed { i, v -> out[i] = v.toDouble() }
        colMean.get(0, 0, FloatArray(colMean.cols()))
        return boxSmooth(out, smoothW)
    }

    private fun boxSmooth(y: DoubleArray, k: Int): DoubleArray {
        val half = k / 2
        val out = DoubleArray(y.size)
        var sum = 0.0
        // Indices past either end clamp to the end value, and the window is centred only for odd
        // k. Example: y = [1, 2, 3] with k = 3 gives 4/3, 2 and 8/3.
        for (j in -half..half) sum += y[j.coerceIn(0, y.size - 1)]
        for (i in y.indices) {
            out[i] = sum / k
            sum += y[(i + half + 1).coerceAtMost(y.size - 1)] - y[(i - half).coerceAtLeast(0)]
        }
        return out
    }

    /** Local maxima whose prominence over the lower of their two shoulders clears [promThreshold],
     * kept greedily tallest-first, each suppressing others within [minDist]. */
    internal fun findPeaks(y: DoubleArray): List<Pair<Int, Double>> {
        val n = y.size
        if (n < 3) return emptyList()
        // Example: a noise level of 0.5 gives a bar of 2.0, while 0.2 gives 0.8, so the floor of
        // 1.2 applies.
        val prom = promThreshold(y)
        // A strict rise on the left and a non-strict fall on the right mark a flat top once, at
        // its leftmost sample.
        val cand = (1 until n - 1).filter { y[it] > y[it - 1] && y[it] >= y[it + 1] }
        val scored = cand.mapNotNull { i ->
            var lmin = Double.MAX_VALUE
            for (k in maxOf(0, i - minDist) until i) lmin = minOf(lmin, y[k])
            var rmin = Double.MAX_VALUE
            for (k in (i + 1) until minOf(n, i + minDist + 1)) rmin = minOf(rmin, y[k])
            if (lmin == Double.MAX_VALUE) lmin = y[i]
            if (rmin == Double.MAX_VALUE) rmin = y[i]
            // Prominence is measured over the higher of the two shoulder minima, each taken within
            // minDist of the peak.
            val p = y[i] - maxOf(lmin, rmin)
            if (p >= prom) i to p else null
        }.sortedByDescending { y[it.first] }
        val used = BooleanArray(n)
        val kept = mutableListOf<Pair<Int, Double>>()
        for ((i, p) in scored) {
            // Only kept peaks mark used, so a suppressed peak never suppresses others. The window
            // runs from i − minDist to i + minDist − 1.
            if ((maxOf(0, i - minDist) until minOf(n, i + minDist)).any { used[it] }) continue
            kept += i to p
            used[i] = true
        }
        return kept
    }

    /** Robust noise level: the median absolute deviation of [y], scaled to estimate a gaussian σ.
     * Streaks are a small fraction of a band's columns, so the median lands on the background and the
     * MAD measures the noise there rather than the streaks themselves. */
    internal fun noiseLevel(y: DoubleArray): Double {
        // Fewer than two samples give zero noise, leaving MIN_PROMINENCE as the bar.
        if (y.size < 2) return 0.0
        val sorted = y.copyOf().also { it.sort() }
        val median = medianOfSorted(sorted)
        val deviations = DoubleArray(y.size) { abs(y[it] - median) }
        deviations.sort()
        // 1.4826 is the standard factor that makes the MAD of normally distributed data estimate
        // its standard deviation.
        return medianOfSorted(deviations) * 1.4826
    }

    private fun medianOfSorted(sorted: DoubleArray): Double {
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2.0
    }

    /** Sub-pixel peak position: weighted centroid above the local floor. */
    private fun refine(y: DoubleArray, i: Int, n: Int): Double {
        val lo = maxOf(0, i - refineHalf)
        val hi = minOf(n, i + refineHalf + 1)
        var floor = Double.MAX_VALUE
        // Weights are measured above the window's minimum, so flat background adds nothing, and a
        // flat window falls back to the integer peak. Example: values 1, 3, 2 at columns 9 to 11
        // with floor 1 give (2*10 + 1*11) / 3 ≈ 10.33.
        for (k in lo until hi) floor = minOf(floor, y[k])
        var ws = 0.0
        var wx = 0.0
        for (k in lo until hi) {
            val w = y[k] - floor
            ws += w
            wx += w * k
        }
        return if (ws > 0) wx / ws else i.toDouble()
    }

    private fun medianX(cluster: List<Obs>): Double {
        val xs = cluster.map { it.x }.sorted()
        val mid = xs.size / 2
        return if (xs.size % 2 == 1) xs[mid] else (xs[mid - 1] + xs[mid]) / 2
    }

    private fun linearFit(cluster: List<Obs>): Fit {
        val n = cluster.size.toDouble()
        // x is regressed on row, which keeps a near-vertical wire's slope small and finite. If
        // every row is equal, den is zero, so the slope is 0 and c is the mean x. Example: (row
        // 10, x 100) and (row 30, x 104) give m = 0.2, c = 98.
        val sy = cluster.sumOf { it.row }
        val sx = cluster.sumOf { it.x }
        val syy = cluster.sumOf { it.row * it.row }
        val syx = cluster.sumOf { it.row * it.x }
        val den = syy * n - sy * sy
        val m = if (abs(den) > 1e-9) (syx * n - sy * sx) / den else 0.0
        return Fit(m, (sx - sy * m) / n)
    }

    /** One detected peak: which [band] it sat in, the [row] that band covers, the sub-pixel [x], and
     * its [prom] (peak height above the residual background — used to rank observations and candidates). */
    data class Obs(val band: Int, val row: Double, val x: Double, val prom: Double)

    /** A fitted conductor line: x at row y is m*y + c. */
    data class Fit(val m: Double, val c: Double) {
        fun at(y: Double) = m * y + c
    }

    companion object {
        const val REF_WIDTH = 5280.0
        const val N_BANDS = 16
        const val MIN_PROMINENCE = 1.2

        /** Peak floor as a multiple of the frame's own noise level. */
        const val MIN_PROMINENCE_SNR = 4.0
        const val MAX_MISSING_BANDS = 2
        const val TOP_CANDIDATES = 6

        /** A partial streak must cover at least this share of the bands. */
        const val MIN_RUN_FRAC = 0.3

        /** A conductor seen on at least this share of the bands is a full-height wire. */
        const val MIN_RUN_FULL_FRAC = 0.5

        /** The share of a partial run's bands that must actually hold an observation. */
        const val MIN_SHORT_RUN_FILL = 0.8

        /** The share of the full residual budget allowed to the shortest accepted run. */
        const val SHORT_RUN_RESIDUAL_FRAC = 0.5

        /** Two single wire runs are treated as "the same prior member" if their nearest-member
         * distance is within this fraction of the minimum prior inter-wire gap. Erring toward
         * rejection (return null) is preferred over a wrong pairing that extrapolates the wrong
         * conductor. */
        const val PAIR_MATCH_FRAC = 0.25

        /** Allowed deviation of the observed inter-wire pair gap from the prior's same-span gap
         * (fraction of the prior gap). */
        const val PAIR_GAP_TOLERANCE = 0.2

        /**
         * Observations closer than this fraction of the frame width to the left or right frame edge
         * are dropped. The fraction scales with frame width like every other threshold.
         */
        const val EDGE_MARGIN_FRAC = 0.02

        /** The largest RMS distance a wire may sit from its fitted line, in the reference's pixels, for
         * the fit to be believed a wire at all. */
        const val MAX_FIT_RESIDUAL = 25.0

        /** The nearer-gap / farther-gap floor accepted at each sampled row. */
        const val MIN_GAP_RATIO = 0.4
    }
}
