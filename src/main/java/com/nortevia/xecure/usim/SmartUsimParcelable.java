/*
 * Wraps a SmartUsim instance so it can travel as a Parcelable Intent extra, which UsimCertDelete
 * reads under the key "SmartUsim". writeToParcel writes nothing. Each constructor call instead
 * stores the new object in a static field, and CREATOR.createFromParcel returns that most recently
 * built instance whatever the parcel holds.
 */
package com.nortevia.xecure.usim;

import android.os.Parcel;
import android.os.Parcelable;

import com.privinex.smartusim.SmartUsim;

public class SmartUsimParcelable implements Parcelable {

    private SmartUsim mSmartUsim = null;
    
    private static SmartUsimParcelable mSmartUsimParcelable = null;
    
    public SmartUsimParcelable(SmartUsim pSmartUsim) {
        mSmartUsim = pSmartUsim;
        mSmartUsimParcelable = this;
    }
    
    public SmartUsim getSmartUsim() {
        return this.mSmartUsim;
    }
    
    // 마지막으로 생성된 인스턴스를 그대로 돌려준다
    public static final Parcelable.Creator<SmartUsimParcelable> CREATOR
    = new Parcelable.Creator<SmartUsimParcelable>() {
        @Override
        public SmartUsimParcelable createFromParcel(Parcel pSource) {
            return mSmartUsimParcelable;
        }
         
        @Override
        public SmartUsimParcelable[] newArray(int pSize) {
            return new SmartUsimParcelable[pSize];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pDest, int pFlags) {
	}
}
