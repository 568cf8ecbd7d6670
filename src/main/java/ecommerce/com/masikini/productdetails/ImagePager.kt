package ecommerce.com.masikini.productdetails

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R

/**
 * Full-screen image viewing. ProductDetails and CarDetails open Slider with the Bundle extra
 * "images", an ArrayList of image URLs.
 */
class ImagePager {

    /**
     * Shows the "images" extra full screen, one image a page, starting at the first. Without the
     * extra the pager is empty.
     */
    class Slider : AppCompatActivity() {

        internal lateinit var pager: ViewPager
        internal var images: ArrayList<String>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.image_pager)

            images = intent.extras?.getStringArrayList("images")

            pager = findViewById(R.id.pager)
            pager.adapter = ImageAdapter(this, images ?: ArrayList())
        }
    }

    /**
     * One ImageView a page, loaded with Picasso. A null or blank URL leaves its page empty, since
     * Picasso rejects an empty path.
     */
    internal class ImageAdapter(
            internal var context: Context,
            internal var images: ArrayList<String>) : PagerAdapter() {

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER

            val url: String? = images[position]
            if (!url.isNullOrBlank()) {
                Picasso.get().load(url).into(imageView)
            }

            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
