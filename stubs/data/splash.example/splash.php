{
"splashes":[{"message": "New: Origami for beginners", "image": "http://images.example/banner.png", "button": "Watch now", "type": "inapp", "url": "", "fragment": "deeplink.example/category/Origami", "unlimited": "false"}, {"message": "Spring Craft Week is here", "image": "http://images.example/placeholder.png", "button": "OK", "type": "display", "url": "", "fragment": "", "unlimited": "false"}],
"showAds":false,
"showAssistant":true
}
