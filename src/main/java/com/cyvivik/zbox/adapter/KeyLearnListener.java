/*
 * Runs the two-press key-learning dialog: a physical key is learned by pressing it twice, and if
 * both presses match it is mapped to the key being learned, saved and shown in the list. The
 * learning state lives on the shared adapter (learning, idle, firstKeyCode), and the target key
 * comes from the task's keyInfo. Every path that ends learning resets those three adapter fields
 * to idle, -1 and not learning.
 */
package com.cyvivik.zbox.adapter;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.adapter.KeyCodeLearnAdapter.LearnTimeoutTask;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

class KeyLearnListener implements DialogInterface.OnKeyListener {
   final LearnTimeoutTask owner;

   KeyLearnListener(LearnTimeoutTask owner) {
      this.owner = owner;
   }

   @Override
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      Logger.log("KeyCodeLearnAdapter", "mOnKeyListener...onKey...keyCode.." + keyCode + "event.type..." +
            event.getAction());

      // Key-up events fall through to return true, which does nothing for them. Every event is
      // consumed, so the dialog never runs its default key handling.
      if (event.getAction() != KeyEvent.ACTION_UP) {
         //无论长短按，只要按下的键已被其他按键占用，就弹出冲突提示
         Logger.log("KeyCodeLearnAdapter", "keyCode..." + keyCode + ", mTmpKeyCode..."
               + owner.adapter.firstKeyCode + ", mLearningKeyCode..." + owner.keyInfo.keyCode + ", mIsFirstPress..." + owner.adapter.idle);
         // keyCodeMap maps physical key to learned target. For example, if 24 maps to 5 and the
         // key being learned is 7, pressing 24 aborts with the name keyNameMap.get(5) in the
         // toast.
         if (GlobalDataManager.keyCodeMap.containsKey(keyCode)) {   //key_codeMap为一个map，存放键值关系
            int conflictKeyCode = GlobalDataManager.keyCodeMap.get(keyCode).intValue();
            // A key already mapped to the same target is not a conflict, so re-learning that key
            // is allowed.
            if (conflictKeyCode != owner.keyInfo.keyCode) { //如果按键与其他按键冲突
               owner.dismissDialog();
               String codeName = GlobalDataManager.keyNameMap.get(conflictKeyCode);
               String ms = String.format(owner.adapter.context.getResources()
                     .getString(R.string.keycode_conflict_tip), codeName);
               ContextUtils.showShortToast(owner.adapter.context, ms);
               owner.adapter.idle = true;
               owner.adapter.firstKeyCode = -1;
               owner.adapter.learning = false;
               return true;
            }
         }
         if (owner.adapter.learning) {
            // idle is true only before the first press of a pair, so the first press just records
            // its code and asks for a second press.
            if (owner.adapter.idle) {  //首次按键
               owner.adapter.firstKeyCode = keyCode;
               owner.adapter.idle = false;
               if (owner.noticeView != null) {
                  owner.noticeView.setText(owner.adapter.context.getResources().getString(R.string.keycode_touch_one_more_time));
               }
            } else {   //再次按键
               Logger.log("KeyCodeLearnAdapter", " keyCode..." + keyCode + " ,mTmpKeyCode..."
                     + owner.adapter.firstKeyCode + " ,mKeycodeName..."
                     + owner.keyInfo.keyName);
               owner.dismissDialog();
               //匹配保存键值
               if (keyCode == owner.adapter.firstKeyCode) {
                  Logger.log("KeyCodeLearnAdapter", "mLearningKeyCode..." + owner.keyInfo.keyCode
                        + ", keyCode..." + keyCode);
                  // put replaces any earlier target for this physical key, and the whole map is
                  // written out at once.
                  GlobalDataManager.keyCodeMap.put(keyCode, owner.keyInfo.keyCode);  //将按键学习信息一一对应关联
                  ConfigManager.saveKeyCodeMap(GlobalDataManager.keyCodeMap); //保存按键学习信息
                  Logger.log("KeyCodeLearnAdapter", "sKey_CodeMap.size..." + GlobalDataManager.keyCodeMap.size());
                  owner.adapter.notifyDataSetChanged();
                  ContextUtils.showShortToast(owner.adapter.context,
                        owner.keyInfo.keyName + owner.adapter.context.getResources().getString(
                              R.string.keycode_learn_success));
               } else {
                  ContextUtils.showShortToast(owner.adapter.context,
                        owner.adapter.context.getResources().getString(R.string.keycode_confirm_error));
               }
               // The dialog is already dismissed on either outcome, so learning ends here.
               owner.adapter.idle = true;
               owner.adapter.firstKeyCode = -1;
               owner.adapter.learning = false;
            }
         }
      }
      return true;
   }
}
