package com.jaltelio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Intro pager: each tap on the next button shows the next image, and a tap past the last image
 * closes the host screen.
 */
public class ExplainFragment extends Fragment {

    Button mBtnNext;
    Button mBtnSkip;
    private ImageView imageView;
/**
 * Static, so the position is shared by all instances. It is reset in onCreateView so every visit
 * starts from the first image.
 */
private static int mImgNum;

   int [] mImgNames = {R.mipmap.insert,R.mipmap.sent,R.mipmap.toggler,R.mipmap.direct};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mImgNum = 0;
        final View view = inflater.inflate(R.layout.fragmant_explain, container, false);

        imageView = view.findViewById(R.id.imgExplains);
        mBtnNext = view.findViewById(R.id.btn_next);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    nextImage(view);
            }
        });

        mBtnSkip = view.findViewById(R.id.btn_skip);
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipExplain();
            }
        });

        return view;
    }

    private void nextImage(View v){

        // After four taps mImgNum is 4, one past the last index of mImgNames, so the fifth tap
        // closes instead of indexing out of range.
        if(mImgNum == mImgNames.length){
            skipExplain();
            return;
        }
        // Index 3 is the last image, so the button reads "Done" as soon as that image is shown.
        if(mImgNum == mImgNames.length - 1){
            mBtnNext.setText("Done");
        }

        imageView.setImageResource(mImgNames[mImgNum]);
        mImgNum++;
      }

      private void skipExplain(){
          // Leaves the intro through the activity's back handling rather than changing any state
          // here.
          getActivity().onBackPressed();
      }
}
