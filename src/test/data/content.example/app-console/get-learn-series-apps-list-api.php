[
{"name": "Test Course A", "package_name": "height.increase.home.exercise"},
{"name": "Test Course B", "package_name": "test.course.b"}
]
