// Stand-in for StorageBucket and BucketInfo of Amplify core 2.2x (the served core 2.21.1 lacks them):
// the S3 bucket an upload goes to. Here a bucket is a sub-folder of the storage stand-in's folder.
package com.amplifyframework.storage

data class BucketInfo(val bucketName: String, val region: String)

class StorageBucket private constructor(val bucketInfo: BucketInfo) {
    companion object {
        @JvmStatic
        fun fromBucketInfo(bucketInfo: BucketInfo): StorageBucket = StorageBucket(bucketInfo)
    }
}
