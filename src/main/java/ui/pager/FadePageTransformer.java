/*
 * Page transformer that stacks pages vertically and fades their text, title and image children.
 * Each page must contain all three views.
 */
package ui.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        View textView = page.findViewById(ViewIds.text);
        View titleView = page.findViewById(ViewIds.title);
        View imageView = page.findViewById(ViewIds.image);

        // A NaN position also fails the second test, so such pages are hidden too.
        if (position < -1 || !(position <= 1)) {
            page.setAlpha(0);
        } else {

            page.setAlpha(1);

            // Counteract the default slide transition
            page.setTranslationX(page.getWidth() * -position);

            // set Y position so the pages slide vertically
            float yPosition = position * page.getHeight();
            page.setTranslationY(yPosition);

            // Children are fully opaque at position 0 and reach alpha 0 half a page away, at
            // position ±0.5.
            textView.setAlpha(1 - Math.abs(2 * position));

            imageView.setAlpha(1 - Math.abs(2 * position));
            titleView.setAlpha(1 - Math.abs(2 * position));

            imageView.setTranslationY(imageView.getHeight() * position * 1.2f);

        }
    }

}
