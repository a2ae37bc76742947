/*
 * Stand-in for the ExplosionField library, which no registry here serves: only what MainActivity
 * calls. A layer over the activity's window; explode really bursts a view into pieces of its own
 * image that fly apart, spin and fade over the window, and are then removed.
 */
package tyrantgit.explosionfield;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class ExplosionField extends FrameLayout {

    private static final int GRID = 4;
    private static final long DURATION = 800;
    private final Random random = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ExplosionField field = new ExplosionField(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(field,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return field;
    }

    public void explode(View view) {
        int width = view.getWidth(), height = view.getHeight();
        // A view that has not been laid out has nothing to burst.
        if (width < GRID || height < GRID) {
            return;
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(image));
        int[] fieldAt = new int[2], viewAt = new int[2];
        getLocationInWindow(fieldAt);
        view.getLocationInWindow(viewAt);
        int pieceWidth = width / GRID, pieceHeight = height / GRID;
        for (int row = 0; row < GRID; row++) {
            for (int column = 0; column < GRID; column++) {
                final ImageView piece = new ImageView(getContext());
                piece.setImageBitmap(Bitmap.createBitmap(image, column * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight));
                addView(piece, pieceWidth, pieceHeight);
                piece.setX(viewAt[0] - fieldAt[0] + column * pieceWidth);
                piece.setY(viewAt[1] - fieldAt[1] + row * pieceHeight);
                // Each piece flies away from the view's centre, further the more it is off centre.
                float spread = (1 + random.nextFloat()) * 2;
                piece.animate().translationXBy((column - (GRID - 1) / 2f) * pieceWidth * spread)
                        .translationYBy((row - (GRID - 1) / 2f) * pieceHeight * spread)
                        .rotation(random.nextInt(720) - 360).alpha(0f).setDuration(DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                removeView(piece);
                            }
                        });
            }
        }
    }
}
