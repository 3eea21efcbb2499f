package com.brivetor.media;
parcelable XjTvChannel;
