/*
 * Sends clicks on the wallet screen to WalletActivity's static handlers by mode: 0 back, 1 send, 2
 * receive, 3 copy address, 4 settings, 5 swap, 6 history, 7 refresh, 8 export, and any other value
 * switches wallet. Each handler gets the activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.WalletActivity;

public final class WalletClickListener implements View.OnClickListener {
   public final int mode;
   public final WalletActivity activity;

   public WalletClickListener(WalletActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            WalletActivity.onBackClick(this.activity, view);
            break;
         case 1:
            WalletActivity.onSendClick(this.activity, view);
            break;
         case 2:
            WalletActivity.onReceiveClick(this.activity, view);
            break;
         case 3:
            WalletActivity.onCopyAddressClick(this.activity, view);
            break;
         case 4:
            WalletActivity.onSettingsClick(this.activity, view);
            break;
         case 5:
            WalletActivity.onSwapClick(this.activity, view);
            break;
         case 6:
            WalletActivity.onHistoryClick(this.activity, view);
            break;
         case 7:
            WalletActivity.onRefreshClick(this.activity, view);
            break;
         case 8:
            WalletActivity.onExportClick(this.activity, view);
            break;
         // Values outside 0 to 8, negatives included, all reach the wallet switch handler.
         default:
            WalletActivity.onWalletSwitchClick(this.activity, view);
      }

   }
}
