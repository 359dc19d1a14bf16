// Stand-in for the bucket() option of StorageUploadFileOptions' builder in Amplify core 2.2x (the
// served core 2.21.1 lacks it): options that carry the bucket an upload goes to.
package com.amplifyframework.storage.options

import com.amplifyframework.storage.StorageBucket

class BucketUploadFileOptionsBuilder(val bucket: StorageBucket) :
    StorageUploadFileOptions.Builder<BucketUploadFileOptionsBuilder>() {
    override fun build(): StorageUploadFileOptions = BucketUploadFileOptions(this)
}

class BucketUploadFileOptions(builder: BucketUploadFileOptionsBuilder) : StorageUploadFileOptions(builder) {
    val bucket: StorageBucket = builder.bucket
}

/** Keeps what the builder holds so far and adds the bucket. */
fun StorageUploadFileOptions.Builder<*>.bucket(bucket: StorageBucket): BucketUploadFileOptionsBuilder {
    val sofar = build()
    return BucketUploadFileOptionsBuilder(bucket).apply {
        sofar.contentType?.let { contentType(it) }
        metadata(sofar.metadata)
    }
}
