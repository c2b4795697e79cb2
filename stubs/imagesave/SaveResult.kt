package imagesave

// Stand-ins for the photo editor's save outcomes (internal to that library).

object SaveSuccess

class SaveFailure(val exception: Exception)
