/*
 * One listener class shared by five buttons. Each instance is bound to a StressTestActivity and to
 * an actionIndex, which picks the static handler that receives the click.
 */
package app.stresstest;

import android.view.View;

import com.veldato.stresstest.StressTestActivity;

public final class StressButtonClickListener implements View.OnClickListener {
    public final int actionIndex;
    public final StressTestActivity activity;

    public StressButtonClickListener(StressTestActivity activity, int actionIndex) {
        this.actionIndex = actionIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionIndex) {
            case 0:
                StressTestActivity.onFirstButtonClick(activity, view);
                break;
            case 1:
                StressTestActivity.onSecondButtonClick(activity, view);
                break;
            case 2:
                StressTestActivity.onThirdButtonClick(activity, view);
                break;
            case 3:
                StressTestActivity.onFourthButtonClick(activity, view);
                break;
            // Every index other than 0 to 3, including negative ones, ends here, so actionIndex 4
            // and 7 both call onFifthButtonClick.
            default:
                StressTestActivity.onFifthButtonClick(activity, view);

        }

    }
}
