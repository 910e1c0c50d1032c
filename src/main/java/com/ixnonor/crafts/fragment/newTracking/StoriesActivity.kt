/*
 * Fetches a set of stories from the API, flattens every page of every story into parallel lists,
 * and shows those pages one at a time as StoriesProgressView advances. onCreate binds the views
 * and either calls loadStories or shows a retry dialog when offline. The Retrofit callback in
 * loadStories fills the lists, shows page 0 and starts the progress view. From then on, onNext and
 * onPrev move currentIndex and redraw from the same lists, and onComplete leaves the screen. Each
 * page appends exactly one entry to each of the eight page lists, so one index addresses the
 * titles, bold flags and image URLs of the same page, and touchListener pauses the stories while a
 * tap area is held.
 */
package com.ixnonor.crafts.fragment.newTracking

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixnonor.crafts.fragment.newTracking.model.Base

import com.bumptech.glide.load.engine.DiskCacheStrategy

import api.ApiClient
import api.ApiService
import api.ImageOptions

import base.BaseActivity

import height.increase.home.exercise.R

import jp.shts.android.storiesprogressview.StoriesProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoriesActivity : BaseActivity(), StoriesProgressView.StoriesListener {

    /**
     * Drives story timing and calls back into onNext, onPrev and onComplete once onCreate
     * registers this activity as its listener.
     */
    private var progressView: StoriesProgressView? = null
    /**
     * Filled only when a page has three or more texts, by reading back the JSON image lists just
     * written to prefs.
     */
    private var topImages: ArrayList<String?>? = null
    private var bottomImages: ArrayList<String?>? = null
    /**
     * Position in the flattened page lists; onNext pre-increments it, and onPrev pre-decrements it
     * only when the result stays at 0 or above.
     */
    private var currentIndex = 0
    /**
     * Holds the textColor of the most recently parsed page; the views themselves are always given
     * a fixed colour.
     */
    private var textColor: String? = null
    /**
     * Set to topImageUrls.size after each page, so once parsing ends it equals the total page
     * count handed to setStoriesCount.
     */
    private var storyCount: Int? = null
    private var textView1: TextView? = null
    private var textView2: TextView? = null
    private var textView3: TextView? = null
    private var imageView: ImageView? = null
    private var topImageView: ImageView? = null
    private var progressBar: ProgressBar? = null


    /**
     * Returns the press-length threshold used by touchListener (500 ms), which is separate from
     * the 5000 ms per story given to progressView.
     */
    fun getStoryDuration(): Long {
        return storyDuration
    }

    /**
     * Holds the time recorded at ACTION_DOWN, used at ACTION_UP to measure how long the press
     * lasted.
     */
    fun getStartTime(): Long {
        return startTime
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    private var startTime: Long = 0

    /**
     * The next eight lists are parallel, with one entry per page in load order; missing second or
     * third texts are padded with " ".
     */
    private var titles1: ArrayList<String?> = ArrayList()
    /**
     * Bold flags are stored as strings from Boolean.toString and later compared with "true"; an
     * absent text gives the string "null", which styles as not bold.
     */
    private var titleToBold1: ArrayList<String?> = ArrayList()
    private var titles2: ArrayList<String?> = ArrayList()
    private var titleToBold2: ArrayList<String?> = ArrayList()
    private var titles3: ArrayList<String?> = ArrayList()
    private var titleToBold3: ArrayList<String?> = ArrayList()
    private var bottomImageUrls: ArrayList<String?> = ArrayList()
    private var topImageUrls: ArrayList<String?> = ArrayList()


    /**
     * Tries Wi-Fi first, then mobile, then whatever network is active, and returns true as soon as
     * any of them reports connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager)
        val wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiInfo != null && wifiInfo.isConnected) {
            return true
        }
        val mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobileInfo != null && mobileInfo.isConnected) {
            return true
        }
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * A bold line gets the googlesans font and boldSpSize, and any other line gets
     * googlesans_medium and normalSpSize; the sizes are in sp because TextView.textSize takes sp,
     * and a null view is left untouched.
     */
    private fun styleText(
        context: Context,
        view: TextView?,
        isBold: Boolean,
        boldSpSize: Float,
        normalSpSize: Float
    ) {
        view?.typeface = ResourcesCompat.getFont(
            context,
            if (isBold) R.font.googlesans else R.font.googlesans_medium
        )
        view?.textSize = if (isBold) boldSpSize else normalSpSize
    }


    /**
     * Sends one asynchronous request; all parsing and the first page's display happen in the
     * callback on response.
     */
    private fun loadStories(dietData: String?) {
        val parentConstraint = findViewById<ConstraintLayout>(R.id.parent)
        progressBar?.visibility = View.VISIBLE
        // Same preferences file that onNext, onPrev and onCreate open, so the values written here
        // are visible to them.
        val prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE)

        // Sends the numeric versionCode as a string, with a fixed fallback if the package lookup
        // throws.
        val versionName: String = try {
            packageManager.getPackageInfo(packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "241"
        }

        val lang = getSharedPreferences(packageName, MODE_PRIVATE).getString("languageset", "en")

        // With a null dietData no call is built, so nothing is requested and the progress bar
        // stays visible.
        val call = dietData?.let {
            ApiClient.instance.getClient()
                ?.create(ApiService::class.java)
                ?.getData(it, "story", packageName, lang!!, versionName)
        }
        if (call != null) {
            call.enqueue(object : Callback<Base> {
                override fun onResponse(call: Call<Base>, response: Response<Base>) {
                    // If the response is not successful the lists stay empty, so titles1[0] below
                    // throws inside the try and the screen shows the no_internet toast and closes.
                    if (response.isSuccessful()) {
                        val dietPlan = response.body()
                        val list = dietPlan!!.home!!.stories
                        val sizes = list!!.size

                        // Flattens stories into pages; for example, two stories with 3 and 2 pages
                        // give 5 entries, indices 0 to 4.
                        for (j in 0 until sizes) {
                            val sizePages = list[j].pages.size
                            for (i in 0 until sizePages) {
                                // Each page opens a fresh editor, and each put is applied at once.
                                val editor = prefs.edit()
                                val storyPage = list[j].pages[i]
                                topImageUrls.add(storyPage.topImage)
                                bottomImageUrls.add(storyPage.bottomImage)
                                val backgroundColor = storyPage.backgroundColor
                                textColor = storyPage.textColor

                                Log.d("textColor1", textColor.toString())

                                // These keys are overwritten on every page, so prefs end up
                                // holding only the last page's colours.
                                editor.putString("backgroundColor", backgroundColor).apply()
                                editor.putString("textColor", textColor).apply()

                                // Rewritten on every page, so the stored count grows with each one
                                // and finally equals the total number of pages.
                                storyCount = topImageUrls.size
                                editor.putInt("count", storyCount!!).apply()

                                val sizeText = storyPage.texts.size

                                // Covers zero or one text; getOrNull yields a null title and the
                                // bold string "null" when the page has no texts.
                                if (sizeText <= 1) {
                                    val title1 = storyPage.texts.getOrNull(0)?.text
                                    val bold1 = storyPage.texts.getOrNull(0)?.bold.toString()

                                    titles1.add(title1)
                                    titles2.add(" ")
                                    titles3.add(" ")

                                    titleToBold1.add(bold1)
                                    titleToBold2.add(" ")
                                    titleToBold3.add(" ")
                                }

                                // Two texts fill lines one and two, and line three is padded.
                                if (sizeText == 2) {
                                    val title1 = storyPage.texts[0].text
                                    val title2 = storyPage.texts[1].text
                                    val bold1 = storyPage.texts[0].bold.toString()
                                    val bold2 = storyPage.texts[1].bold.toString()

                                    titles1.add(title1)
                                    titles2.add(title2)

                                    titles3.add(" ")

                                    titleToBold1.add(bold1)
                                    titleToBold2.add(bold2)
                                    titleToBold3.add(" ")
                                }

                                // Only the first three texts are used; any beyond index 2 are
                                // ignored.
                                if (sizeText >= 3) {
                                    val title1 = storyPage.texts[0].text
                                    val title2 = storyPage.texts[1].text
                                    val title3 = storyPage.texts[2].text
                                    val bold1 = storyPage.texts[0].bold.toString()
                                    val bold2 = storyPage.texts[1].bold.toString()
                                    val bold3 = storyPage.texts[2].bold.toString()

                                    titles1.add(title1)
                                    titles2.add(title2)
                                    titles3.add(title3)

                                    titleToBold1.add(bold1)
                                    titleToBold2.add(bold2)
                                    titleToBold3.add(bold3)

                                    // Saves the image URL lists gathered so far as JSON in prefs,
                                    // then reads them straight back into topImages and
                                    // bottomImages.
                                    val gson = Gson()
                                    val bottomImagesJson = gson.toJson(bottomImageUrls)
                                    editor.putString("bottomImages", bottomImagesJson).apply()

                                    val topImagesJson = gson.toJson(topImageUrls)
                                    editor.putString("topImages", topImagesJson).apply()

                                    val existingTopImages = prefs.getString("topImages", "")
                                    val existingBottomImages = prefs.getString("bottomImages", "")

                                    val type = object : TypeToken<ArrayList<String>>() {}.type
                                    topImages = gson.fromJson(existingTopImages, type)
                                    bottomImages = gson.fromJson(existingBottomImages, type)
                                }
                            }
                        }
                    }

                    // Any exception while showing the first page, such as an index error on empty
                    // lists or a bad colour string, ends up in the catch, which closes the screen.
                    try {
                        progressBar?.visibility = View.GONE

                        Log.d("textColor1", textColor.toString())
                        // The same fixed colour is used here and in onNext and onPrev, whatever
                        // the textColor from the response.
                        textView1?.setTextColor(Color.parseColor("#364e5f"))
                        textView3?.setTextColor(Color.parseColor("#364e5f"))
                        textView2?.setTextColor(Color.parseColor("#364e5f"))

                        textView1?.text = titles1[0]
                        textView2?.text = titles2[0]
                        textView3?.text = titles3[0]

                        // Each iteration targets the same view, and the later load of index 0 is
                        // the last request made on it, so page 0's image is what stays shown.
                        for (index in bottomImageUrls.indices) {
                            imageView?.let {
                                Glide.with(applicationContext)
                                    .load(bottomImageUrls[index])
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .apply(ImageOptions.get().options)
                                    .centerInside()
                                    .into(it)
                            }
                        }

                        for (index in topImageUrls.indices) {
                            topImageView?.let {
                                Glide.with(applicationContext)
                                    .load(bottomImageUrls[index])
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .apply(ImageOptions.get().options)
                                    .centerInside()
                                    .into(it)
                            }
                        }

                        imageView?.let {
                            Glide.with(applicationContext)
                                .load(bottomImageUrls[0])
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .apply(ImageOptions.get().options)
                                .centerInside()
                                .into(it)
                        }

                        topImageView?.let {
                            Glide.with(applicationContext)
                                .load(topImageUrls[0])
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .apply(ImageOptions.get().options)
                                .centerInside()
                                .into(it)
                        }

                        // Uses the backgroundColor of the last parsed page, read back from prefs;
                        // an empty value leaves the background unchanged.
                        val backgroundColor = prefs.getString("backgroundColor", "")
                        if (!backgroundColor.isNullOrEmpty())
                            parentConstraint?.setBackgroundColor(Color.parseColor(backgroundColor))

                        // The count must be set before startStories(0), which starts the first
                        // story at 5000 ms per story.
                        storyCount?.let { progressView?.setStoriesCount(it) }
                        progressView?.setStoryDuration(5000)
                        progressView?.startStories(0)

                        // English always styles from page 0, while other languages use
                        // currentIndex.
                        val isEnglish = lang == "en"
                        val indexToUse = if (isEnglish) 0 else currentIndex

                        // English uses 30 sp bold and 23 sp normal, and other languages use 28 sp
                        // and 20 sp; onNext and onPrev repeat the same choice.
                        val boldSpSize = if (isEnglish) 30f else 28f
                        val normalSpSize = if (isEnglish) 23f else 20f

                        styleText(applicationContext, textView1, titleToBold1[indexToUse] == "true", boldSpSize, normalSpSize)
                        styleText(applicationContext, textView2, titleToBold2[indexToUse] == "true", boldSpSize, normalSpSize)
                        styleText(applicationContext, textView3, titleToBold3[indexToUse] == "true", boldSpSize, normalSpSize)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }

                // A transport failure shows the no_internet toast and closes the activity.
                override fun onFailure(call: Call<Base>, t: Throwable) {
                    Log.d("TAG", t.message.toString())
                    Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    finish()
                }
            })
        }
    }


    /**
     * Press-length threshold in milliseconds read by touchListener through getStoryDuration.
     */
    private var storyDuration: Long = 500


    init {
        ArrayList<String?>()
        ArrayList<String?>()
    }

    /**
     * Called by the progress view after the last story, and leaves the screen through the back
     * action.
     */
    override fun onComplete() {
        onBackPressed()
    }

    /**
     * currentIndex advances before the lookups, and any exception during the redraw is caught and
     * dropped, which can leave the views partly updated.
     */
    override fun onNext() {
        try {
            val prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE)

            // Text, images and bold styling are all read at the same index, which works because
            // the lists are parallel.
            textView1?.text = titles1[++currentIndex]
            textView2?.text = titles2[currentIndex]
            textView3?.text = titles3[currentIndex]

            imageView?.let {
                Glide.with(this)
                    .load(bottomImageUrls[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(ImageOptions.get().options)
                    .centerInside()
                    .into(it)
            }

            topImageView?.let {
                Glide.with(this)
                    .load(topImageUrls[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(ImageOptions.get().options)
                    .centerInside()
                    .into(it)
            }

            // The language is read again on each page so the sizes match those chosen in
            // loadStories.
            val lang = getSharedPreferences(packageName, MODE_PRIVATE).getString("languageset", "en")
            val isEnglish = lang == "en"

            val boldSpSize = if (isEnglish) 30f else 28f
            val normalSpSize = if (isEnglish) 23f else 20f

            styleText(this, textView1, titleToBold1[currentIndex] == "true", boldSpSize, normalSpSize)
            styleText(this, textView2, titleToBold2[currentIndex] == "true", boldSpSize, normalSpSize)
            styleText(this, textView3, titleToBold3[currentIndex] == "true", boldSpSize, normalSpSize)

            textView1?.setTextColor(Color.parseColor("#364e5f"))
            textView3?.setTextColor(Color.parseColor("#364e5f"))
            textView2?.setTextColor(Color.parseColor("#364e5f"))

        } catch (ignored: Exception) {
        }
    }

    /**
     * At index 0 this returns before changing anything, so currentIndex never goes negative.
     */
    override fun onPrev() {
        try {
            if (currentIndex - 1 < 0) return

            val prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE)

            textView1?.text = titles1[--currentIndex]
            textView2?.text = titles2[currentIndex]
            textView3?.text = titles3[currentIndex]

            val existingTopImages = prefs.getString("topImages", "")
            val existingBottomImages = prefs.getString("bottomImages", "")

            imageView?.let {
                Glide.with(this)
                    .load(bottomImageUrls[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(ImageOptions.get().options)
                    .centerInside()
                    .into(it)
            }

            topImageView?.let {
                Glide.with(this)
                    .load(topImageUrls[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(ImageOptions.get().options)
                    .centerInside()
                    .into(it)
            }

            val lang = getSharedPreferences(packageName, MODE_PRIVATE).getString("languageset", "en")
            val isEnglish = lang == "en"

            val boldSpSize = if (isEnglish) 30f else 28f
            val normalSpSize = if (isEnglish) 23f else 20f

            styleText(this, textView1, titleToBold1[currentIndex] == "true", boldSpSize, normalSpSize)
            styleText(this, textView2, titleToBold2[currentIndex] == "true", boldSpSize, normalSpSize)
            styleText(this, textView3, titleToBold3[currentIndex] == "true", boldSpSize, normalSpSize)

            textView1?.setTextColor(Color.parseColor("#364e5f"))
            textView3?.setTextColor(Color.parseColor("#364e5f"))
            textView2?.setTextColor(Color.parseColor("#364e5f"))

        } catch (ignored: Exception) {
        }
    }


    /**
     * The views must be bound before loadStories runs, because its callback writes to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stories)
        val parentConstraint = findViewById<ConstraintLayout>(R.id.parent)

        textView1 = findViewById(R.id.tvStories)
        textView2 = findViewById(R.id.tvStories2)
        textView3 = findViewById(R.id.tvStories3)
        imageView = findViewById(R.id.ivStories)
        progressBar = findViewById(R.id.progressbar)

        topImageView = findViewById(R.id.ivStoriesTop)
        progressView = findViewById(R.id.stories)

        // Sets a starting bold face on the first line; styleText replaces it once the first page
        // is drawn.
        textView1?.setTypeface(textView1?.typeface, Typeface.BOLD)

        val prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE)
        val dietData = intent.getStringExtra("dietData")

        val title = getString(R.string.no_connection)
        val message = getString(R.string.no_internet)

        // The Retry button calls loadStories again without rechecking the network; if that request
        // fails, onFailure closes the activity.
        if (isNetworkAvailable()) {
            loadStories(dietData)
        } else {
            try {
                val builder = AlertDialog.Builder(this)
                val alertDialog = builder.create()
                alertDialog.setTitle(title)
                alertDialog.setMessage(message)
                alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.retry)
                ) { dialog, which -> loadStories(dietData) }
                alertDialog.show()
            } catch (e: Exception) {
                Log.d("Constants.TAG", "Show Dialog: " + e.message)
            }
        }

        val textColor = prefs.getString("textColor", "")
        // Registering here routes the progress view's next, previous and complete events to this
        // activity.
        progressView?.setStoriesListener(this)
        try {
            // Each tap area has both a click and a touch listener; touchListener returns true on a
            // long press, which consumes the release so the click does not fire.
            var tapArea = findViewById<View>(R.id.reverse)
            // A tap on this area asks the progress view to reverse to the previous story.
            tapArea?.setOnClickListener { progressView?.reverse() }
            tapArea?.setOnTouchListener(touchListener)
            // The same variable is reused for the area that skips to the next story.
            tapArea = findViewById(R.id.skip)
            tapArea?.setOnClickListener(View.OnClickListener { progressView?.skip() })
            tapArea?.setOnTouchListener(touchListener)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Releases the progress view before the activity's own teardown.
     */
    override fun onDestroy() {
        progressView!!.destroy()
        super.onDestroy()
    }

    // Holds the story while pressed; a press longer than storyDuration is consumed so it does not count as a tap.
    private val touchListener = View.OnTouchListener { v, event ->
        return@OnTouchListener when (event.getAction()) {
            // Records when the press started and pauses the story, then returns false so the press
            // still reaches the click handling.
            MotionEvent.ACTION_DOWN -> {
                setStartTime(System.currentTimeMillis())
                progressView!!.pause()
                false
            }

            // Resumes the story and consumes the release only when the press lasted longer than
            // 500 ms; for example, 800 ms gives 500 < 800, so it is consumed and there is no skip,
            // while 200 ms gives false and the click fires.
            MotionEvent.ACTION_UP -> {
                val now = System.currentTimeMillis()
                progressView!!.resume()
                getStoryDuration() < now - getStartTime()
            }

            else -> false
        }
    }


}
