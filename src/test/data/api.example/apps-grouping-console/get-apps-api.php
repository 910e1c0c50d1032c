{
"home":{"groups": [{"id": "test-group-a", "name": "Test Group A", "shortDescription": "Test group description", "imageUrl": "http://images.example/test.png", "apps": [{"id": "test-app-1", "name": "Test App One", "packageName": "test.app.one", "frontImageUrl": "http://images.example/test.png", "backImageUrl": "http://images.example/test.png", "color": "#123456"}, {"id": "test-app-2", "name": "Test App Two", "packageName": "test.app.two", "frontImageUrl": "http://images.example/test.png", "backImageUrl": "http://images.example/test.png", "color": "#654321"}]}]}
}
