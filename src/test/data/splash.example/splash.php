{
"splashes":[{"message": "Test Splash Message", "image": "http://images.example/test.png", "button": "Test Button", "type": "display", "url": "", "fragment": "", "unlimited": "true"}],
"showAds":false,
"showAssistant":true
}
